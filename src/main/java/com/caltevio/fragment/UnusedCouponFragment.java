/*
 * Shows a paged list of the user's coupons, requested with status "1", inside a RefreshLayout, and
 * opens a feature screen when a coupon is tapped. initViews must run first: it binds mLayout and
 * wires the adapter, header, empty view and listeners, all of which lead into loadCoupons. The
 * request callback either replaces the list on refresh, appends to it on load-more, or reports an
 * error to the layout. pageNumber is the state shared across these calls: refresh resets it to 1
 * and each successful page advances it by one.
 */
package com.caltevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.toc.module.accident.AccidentActivity;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.caltevio.activity.MaintenanceQueryActivity;
import com.caltevio.activity.NaviActivity;
import com.caltevio.activity.R;
import com.caltevio.adapter.base.CouponAdapter;
import com.caltevio.adapter.holder.CouponHolder;
import com.caltevio.component.refresh.RefreshLayout;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MyCouponBean;
import com.caltevio.event.BusEvent;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.EventTracker;
import com.caltevio.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 未使用的优惠券
 */

public class UnusedCouponFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in initViews and null until then, so nothing may use it earlier.
     */
    @BindView(R.id.layout)
    RefreshLayout mLayout;

    /**
     * Next page to request, starting at 1. Only a success response with non-null data moves it
     * forward, so a failed page is requested again on the next load.
     */
    private int pageNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned unattached because attachToRoot is false; container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.layout_my_coupon,container,false);
    }


    @Override
    public void initViews() {
        ButterKnife.bind(this, rootView);
        View coupons = LayoutInflater.from(getContext()).inflate(R.layout.coupon_headview,null);
        // Refresh and the empty view's callback both go through loadCoupons, but the callback
        // passes false, so it requests the current pageNumber and appends instead of resetting.
        mLayout
                .setAdapter(new CouponAdapter(getActivity()).setLayoutId(R.layout.item_coupon).setBinder(this::bindItem))
                .setBackToTopEnabled(false)
                .setRefreshEnabled(true)
                .setPageSize(10)
                .addHeaderView(coupons)
                .removeLoadMoreView()
                .setRefreshListener(() -> loadCoupons(true))
                .setLoadMoreListener(() -> loadCoupons(false))
                .setEmptyTitle("您还没有未使用的优惠券")
                .setEmptyIcon(R.drawable.my_discount_coupon_default)
                .setEmptyView(() -> loadCoupons(false));
    }

    final void bindItem(CouponHolder holder, MyCouponBean item) {
        holder.getView(R.id.iv_selected).setVisibility(View.GONE);
        holder.setText(R.id.tv_name, item.getName());
        // Holders are reused, so each branch sets the visibility of both blocks; setting only one
        // would leave the previous coupon's block showing. Type "1" shows the free block and any
        // other type shows the getMinus_price amount.
        if ("1".equals(item.getType())) {
            holder.getView(R.id.ll_free).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_free).setVisibility(View.GONE);
            holder.getView(R.id.ll_money).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_money, item.getMinus_price());
        }
        holder.setText(R.id.tv_date, "有效期至 " + StringUtils.formatDate(item.getEnd_date()));
        holder.getItemView().setOnClickListener(view -> {
            // open the page matching the coupon's business type
            switch (item.getBusiness_type()) {
                case "2": {
                    // The sticky event is posted before NaviActivity starts; EventBus keeps a
                    // sticky event, so a subscriber that registers after the activity is up still
                    // receives JUMP_TO_ASSESS.
                    AssessJump.pending = true;
                    BusEvent.EventType event = BusEvent.EventType.JUMP_TO_ASSESS;
                    EventBus.getDefault().postSticky(event);
                    getContext().startActivity(new Intent(getActivity(), NaviActivity.class));
                    break;
                }
                case "3":
                    EventTracker.getInstance().trackMaintenanceQuery("我的优惠券");
                    getContext().startActivity(new Intent(getActivity(), MaintenanceQueryActivity.class));
                    break;
                case "6":
                    startActivity(new Intent(getActivity(), AccidentActivity.class));
                    break;
                case "1":
                    startActivity(new Intent(getContext(), VinDiscernActivity.class));
                    break;
                // Any other business type leaves the tap without effect.
                default:
                    break;
            }
        });
    }

    @Override
    public void refreshData() {
        loadCoupons(true);
    }

    /**
     * With refresh true, loading restarts at page 1 and replaces the list; with false, it sends
     * pageNumber as it stands and appends. Example: a refresh and then a load-more that both
     * succeed move pageNumber 1→2→3, so the next load asks for page 3.
     */
    public void loadCoupons(final boolean refresh) {
        if (refresh) {
            pageNumber = 1;
        }
        // tel is read from preferences under "username" with an empty default, and the page number
        // is sent as a string.
        RequestBuilder.with(getActivity())
                .newRequest()
                .addParam("tel", PreferenceHelper.load(getContext(), "username", ""))
                .addParam("device_id", StringUtils.getDeviceId(2, getContext()))
                .addParam("page", pageNumber + "")
                .addParam("status", "1")
                .appendUrl(ApiClient.getHost(ApiClient.DEFAULT_HOST))
                .appendUrl("api/lib/util/User_authorized/coupon_list")
                .execute(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object data) throws Exception {
                        handleCouponList((JsonArrayInfo<MyCouponBean>) data);
                    }

                    public void handleCouponList(JsonArrayInfo<MyCouponBean> result) {
                        // Only code 1 counts as success. Any other code ends the load as a failed
                        // one, shows the server message and leaves the page number untouched.
                        if (result.getCode() == 1) {
                            ArrayList<MyCouponBean> listData = result.getData();
                            if (listData != null) {
                                // The page number advances before the data is shown, so the next
                                // load-more asks for the following page.
                                pageNumber++;
                                if (refresh)
                                    mLayout.setData(listData);
                                else
                                    mLayout.addData(listData);
                            } else {
                                // A success code without a data array counts as a failed load, and
                                // pageNumber stays unchanged.
                                mLayout.onLoadError();
                            }
                        } else {
                            mLayout.onLoadError();
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String failMsg) {
                        // A transport failure ends the load without a toast and leaves pageNumber
                        // unchanged, so a retry fetches the same page.
                        mLayout.onLoadError();
                    }
                });
    }
}
