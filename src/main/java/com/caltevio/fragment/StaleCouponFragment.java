/*
 * Shows the user's coupons in a `RefreshLayout` using the stale item layout and an empty message
 * about expired coupons. The first load runs when the fragment first becomes visible. A refresh
 * resets to page 1 and replaces the data, and load-more appends the next page. `page` only
 * advances after a successful reply that carries data, and `firstLoad` stays true until the server
 * returns code 1.
 */
package com.caltevio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltevio.activity.R;
import com.caltevio.adapter.common.CouponAdapter;
import com.caltevio.adapter.recycler.CouponHolder;
import com.caltevio.component.refresh.RefreshLayout;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MyCouponBean;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;

public class StaleCouponFragment extends BaseFragment2 {
    @BindView(R.id.refresh)
    RefreshLayout mLayout;
    /**
     * Next page to request: reset to 1 by a refresh and incremented after each successful reply
     * with data.
     */
    private int page = 1;
    /**
     * While true, each time the fragment becomes visible it triggers a refresh, so visibility
     * keeps retrying until one load returns code 1.
     */
    private boolean firstLoad = true;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_my_coupon, container, false);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this, rootView);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_headview, null);
        // Page size 10 and no load-more view. Refresh and load-more both go through `loadCoupons`,
        // and `fillItem` binds each row.
        mLayout.setAdapter(new CouponAdapter(getActivity()).setItemLayout(R.layout.item_coupon_used_stale)
                .setLoadListener(this::fillItem))
                .setBackToTopEnabled(false)
                .setRefreshEnabled(true)
                .setPageSize(10)
                .addHeaderView(headView)
                .removeLoadMoreView()
                .setRefreshListener(() -> loadCoupons(true))
                .setEmptyTitle("您还没有已过期的优惠券")
                .setEmptyIcon(R.drawable.my_discount_coupon_default)
                .setLoadMoreListener(() -> loadCoupons(false));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            loadCoupons(true);
        }
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void onPageHidden() {

    }

    /**
     * A refresh requests page 1, while load-more asks for the current `page`. The request carries
     * the stored username as "tel", a device id, status "3" and the auth parameters.
     */
    public void loadCoupons(final boolean refresh) {
        if (refresh) {
            page = 1;
        }
        RequestBuilder.with(getActivity())
                .post().param("tel", SpUtil.load(getContext(), "username", "")).param("device_id", StringUtils.getDeviceId(2, getContext())).param("page", page + "").param("status", "3")
                .params(ApiClient.authParams(ApiClient.AUTH_MODE))
                .url("api/lib/util/User_authorized/coupon_list").submit(new RequestBuilder.HttpCallback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JsonArrayInfo<MyCouponBean>) result);
            }

            public void handleResult(JsonArrayInfo<MyCouponBean> result) {
                // Any other code ends the load as a failed one, shows the server message and
                // leaves page and firstLoad unchanged.
                if (result.getCode() == 1) {
                    firstLoad = false;
                    ArrayList<MyCouponBean> coupons = result.getData();
                    // With code 1 but null data, `firstLoad` is already false, so visibility won't
                    // retry. `page` stays put and the layout gets a load error. With data, a
                    // refresh from page 1 sets the list and moves `page` to 2 for the next
                    // load-more.
                    if (coupons != null) {
                        page++;
                        if (refresh) {
                            mLayout.setData(coupons);
                        } else mLayout.addData(coupons);
                    } else {
                        mLayout.onLoadError();
                    }
                } else {
                    mLayout.onLoadError();
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                // A network failure shows no toast and changes neither `page` nor `firstLoad`.
                mLayout.onLoadError();
            }
        });
    }

    final void fillItem(CouponHolder holder, MyCouponBean bean) {
        holder.setImageResource(R.id.iv_flag, R.drawable.app_quan_over);
        holder.setText(R.id.tv_name, bean.getName());
        // Type "1" shows the free block. Any other type, including null, shows the money block
        // with the minus price. Every row uses the same stale flag image.
        if ("1".equals(bean.getType())) {
            holder.getView(R.id.ll_free).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_free).setVisibility(View.GONE);
            holder.getView(R.id.ll_money).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_money, bean.getMinus_price());
        }
        holder.setText(R.id.tv_date, "有效期至 " + StringUtils.formatDate(bean.getEnd_date()));
    }
}
