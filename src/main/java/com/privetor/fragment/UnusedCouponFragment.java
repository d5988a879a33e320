/*
 * Lists unused coupons page by page in a RefreshLayout and turns each row into a shortcut to the
 * screen where that coupon applies. initViews binds mLayout and sets an adapter whose refresh and
 * load-more listeners both call loadCoupons. The page counter is shared between them, reset to 1
 * on refresh and advanced after each non-null result. onStart calls loadCoupons(true), so the list
 * reloads from page 1 every time the fragment starts. A row click reads the coupon's business type
 * and either launches an activity directly or goes through AssessFragment flags and a sticky
 * event.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.NaviActivity;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.adapter.baseAdapter.GenericListAdapter;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.util.AppUtils;
import com.privetor.util.EventTracker;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.accident.AccidentActivity;
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleActivity;
import com.ralrevel.toc.module.compQuery.CompQueryActivity;
import com.ralrevel.toc.module.executor.ExecutorActivity;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.caltevio.activity.R;

import app.event.Event;
import app.net.HttpClient;
import app.network.ApiClient;

import java.util.ArrayList;

// 未使用优惠卷
public class UnusedCouponFragment extends BaseFragment {

    @BindView(R.id.refresh) RefreshLayout mLayout;

    private int page = 1;

    /**
     * Fills one unused-coupon row: the selection mark is hidden and the to-use label is shown.
     * Type "1" shows ll_free, and any other type, null included, shows ll_money with the
     * Minus_price text. Each branch sets both blocks, so no visibility carries over from a
     * previous item.
     */
    private void bindUnusedCoupon(HolderHelper helper, final MyCouponBean data) {
        helper.getView(com.privetor.activity.R.id.iv_selected).setVisibility(View.GONE);
        helper.setText(R.id.tv_name, data.getName());
        if ("1".equals(data.getType())) {
            helper.getView(com.privetor.activity.R.id.ll_free).setVisibility(View.VISIBLE);
            helper.getView(com.privetor.activity.R.id.ll_money).setVisibility(View.GONE);
        } else {
            helper.getView(com.privetor.activity.R.id.ll_free).setVisibility(View.GONE);
            helper.getView(com.privetor.activity.R.id.ll_money).setVisibility(View.VISIBLE);
            helper.setText(com.privetor.activity.R.id.tv_money, data.getMinus_price());
        }
        helper.getView(com.privetor.activity.R.id.tv_touse).setVisibility(View.VISIBLE);
        helper.setText(R.id.tv_date, "有效期至 " + AppUtils.reformatDate(data.getEnd_date()));
        // Opens the feature the coupon can be used for
        helper.getItemView().setOnClickListener(view -> {
            // A String switch calls hashCode on its value, so a null business type throws
            // NullPointerException here. Codes that are not listed fall to default and do nothing.
            switch (data.getBusiness_type()) {
                case "2":
                    // The flag is set before the sticky JUMP_TO_ASSESS post and the NaviActivity
                    // start. EventBus keeps a sticky event and hands it to subscribers that
                    // register later, so the screen started next can still receive it. Case "7"
                    // follows the same path with pendingCarHistoryTab instead.
                    AssessFragment.pendingAccurateTab = true;
                    org.greenrobot.eventbus.EventBus.getDefault()
                        .postSticky(Event.EventType.JUMP_TO_ASSESS);
                    getContext().startActivity(
                        new Intent(getActivity(), NaviActivity.class));
                    break;
                case "3":
                    // Records the query with this source label before opening the maintenance
                    // query screen.
                    EventTracker.getInstance()
                        .trackMaintenanceQuery("我的优惠券");
                    getContext().startActivity(
                        new Intent(getActivity(), MaintenanceQueryActivity.class));
                    break;
                case "6":
                    // Codes "6", "22", "25", "26" and "1" open their screen directly, with no flag
                    // or event.
                    startActivity(new Intent(getActivity(), AccidentActivity.class));
                    break;
                case "7":
                    AssessFragment.pendingCarHistoryTab = true;
                    org.greenrobot.eventbus.EventBus.getDefault()
                        .postSticky(Event.EventType.JUMP_TO_ASSESS);
                    getContext().startActivity(
                        new Intent(getActivity(), NaviActivity.class));
                    break;
                case "22":
                    startActivity(new Intent(getContext(), ExecutorActivity.class));
                    break;
                case "25":
                    startActivity(new Intent(getContext(), AccidentVehicleActivity.class));
                    break;
                case "26":
                    startActivity(new Intent(getContext(), CompQueryActivity.class));
                    break;
                case "1":
                    startActivity(new Intent(getContext(), VinDiscernActivity.class));
                    break;
                default:
                    break;
            }
        });
    }

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup rootView,
            Bundle state) {
        return inflater.inflate(com.privetor.activity.R.layout.layout_my_coupon, rootView, false);
    }

    @Override public void initViews() {
        ButterKnife.bind(this, rootView);
        View headView = LayoutInflater.from(getContext()).inflate(com.privetor.activity.R.layout.coupon_headview, null);
        mLayout.setAdapter(
            new GenericListAdapter<MyCouponBean>(getActivity()).setLayoutId(com.privetor.activity.R.layout.item_coupon)
                .setItemBinder((helper, data) -> bindUnusedCoupon(helper, data)))
            .setBackToTopEnabled(false)
            .setSwipeEnabled(true)
            .setPageSize(10)
            .addHeader(headView)
            .removeFooter()
            .setRefreshListener(() -> loadCoupons(true))
            .setEmptyText("您还没有未使用的优惠券")
            .setEmptyImage(com.privetor.activity.R.drawable.my_discount_coupon_default)
            .setLoadMoreListener(() -> loadCoupons(false));
    }

    /**
     * Uses the same paging rules as the expired list, but with status "1" and no first-load flag.
     * A refresh sends page 1 and success moves page to 2, so the next load-more sends 2.
     */
    public void loadCoupons(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        // status "1" selects unused coupons
        HttpClient.fromContext(getActivity())
            .addParam("tel", CurrentUser.getUserName())
            .addParam("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, getContext()))
            .addParam("page", page + "")
            .addParam("status", "1")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .path("util/User_authorized/coupon_list")
            .enqueue(new HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                @Override public void onSuccess(JsonArrayInfo<MyCouponBean> info) {
                    // Any code other than 1 shows the server message and leaves page unchanged.
                    if (info.getCode() == 1) {
                        ArrayList<MyCouponBean> couponBeen = info.getData();
                        // A null list shows the error state and does not advance page, so the next
                        // attempt asks for the same page.
                        if (couponBeen != null) {
                            page++;
                            if (isRefresh) {
                                mLayout.onLoadSuccess(couponBeen);
                            } else {
                                mLayout.setList(couponBeen);
                            }
                        } else {
                            mLayout.showLoadError();
                        }
                    } else {
                        showToast(info.getMsg());
                    }
                }

                // A network failure shows the error state and leaves page as it was.
                @Override public void onFailed(String message) {
                    mLayout.showLoadError();
                }
            });
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every start, including a return from an activity opened by a row click, so the list
     * is rebuilt from page 1 each time.
     */
    @Override public void onStart() {
        super.onStart();
        loadCoupons(true);
    }
}
