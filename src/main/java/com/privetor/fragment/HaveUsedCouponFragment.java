/*
 * Shows the user's used coupons (status "2") in a RefreshLayout list with a header,
 * pull-to-refresh and load-more, using pages of 10. loadCoupons resets the page to 1 on refresh
 * and posts the request. On code 1 it passes the data to onLoadSuccess for a refresh or to setList
 * for load-more, then advances the page. The first fetch starts from setUserVisibleHint when the
 * tab becomes visible, and the needsLoad flag stops it from repeating after a code-1 response.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.adapter.baseAdapter.GenericListAdapter;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CurrentUser;
import com.caltevio.activity.R;

import app.net.HttpClient;
import app.network.ApiClient;

import java.util.ArrayList;

public class HaveUsedCouponFragment extends BaseFragment {
    @BindView(R.id.refresh)
    RefreshLayout mLayout;
    /**
     * Next page to request. It advances after each code-1 response with non-null data, even an
     * empty list, and resets to 1 on refresh.
     */
    private int pageNumber = 1;
    /**
     * Stays true until a response with code 1 arrives, so a failed or rejected first load is tried
     * again the next time the tab becomes visible.
     */
    private boolean needsLoad = true;


    /**
     * Type "1" shows the free layout. Any other value, null included because of the constant-first
     * equals, shows the amount layout filled from minus_price.
     */
    private void bindCouponItem(HolderHelper helper, MyCouponBean bean) {
        helper.setImageResource(com.privetor.activity.R.id.iv_flag, com.privetor.activity.R.drawable.app_quan_used);
        helper.setText(R.id.tv_name, bean.getName());
        if("1".equals(bean.getType())) {
            helper.getView(com.privetor.activity.R.id.ll_free).setVisibility(View.VISIBLE);
            helper.getView(com.privetor.activity.R.id.ll_money).setVisibility(View.GONE);
        } else {
            helper.getView(com.privetor.activity.R.id.ll_free).setVisibility(View.GONE);
            helper.getView(com.privetor.activity.R.id.ll_money).setVisibility(View.VISIBLE);
            helper.setText(com.privetor.activity.R.id.tv_money, bean.getMinus_price());
        }
        helper.setText(R.id.tv_date, "有效期至 " + AppUtils.reformatDate(bean.getEnd_date()));

    }

    @Override
    public void initViews() {
        // mLayout is null until this bind runs, so it must come before the adapter setup below.
        ButterKnife.bind(this, rootView);
        View header = LayoutInflater.from(getContext()).inflate(com.privetor.activity.R.layout.coupon_headview, null);
        // The list items use this binder. Pull-to-refresh calls loadCoupons(true) and load-more
        // calls loadCoupons(false).
        mLayout.setAdapter(new GenericListAdapter<MyCouponBean>(getActivity())
                .setLayoutId(com.privetor.activity.R.layout.item_coupon_used_stale)
                .setItemBinder((helper, bean) -> HaveUsedCouponFragment.this.bindCouponItem(helper, bean)))
                .setBackToTopEnabled(false)
                .setSwipeEnabled(true)
                .setPageSize(10)
                .addHeader(header)
                .removeFooter()
                .setRefreshListener(() -> loadCoupons(true))
                .setEmptyText("您还没有已使用的优惠券")
                .setEmptyImage(com.privetor.activity.R.drawable.my_discount_coupon_default)
                .setLoadMoreListener(() -> loadCoupons(false));
    }

    public void loadCoupons(boolean isFromRefresh) {
        if (isFromRefresh) {
            pageNumber = 1;
        }
        HttpClient.fromContext(getActivity())
                .addParam("tel", CurrentUser.getUserName())
                .addParam("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, getContext()))
                .addParam("page", "" + pageNumber)
                .addParam( "status", "2")
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setPath("util/User_authorized/coupon_list")
                .execute(new HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<MyCouponBean> jsonInfo) {
                        // Any other code only shows the server message, leaving the list and page
                        // number unchanged.
                        if (jsonInfo.getCode() == 1) {
                            needsLoad = false;
                            ArrayList<MyCouponBean> coupons = jsonInfo.getData();
                            if (coupons != null) {
                                pageNumber++;
                                if (isFromRefresh) {
                                    // A refresh goes through onLoadSuccess, and a load-more page
                                    // goes through setList.
                                    mLayout.onLoadSuccess(coupons);
                                } else {
                                    mLayout.setList(coupons);
                                }
                            } else {
                                // Code 1 with no data array is treated like a failed request.
                                mLayout.showLoadError();
                            }
                        } else {
                            showToast(jsonInfo.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        mLayout.showLoadError();
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.privetor.activity.R.layout.layout_my_coupon, container, false);
    }

    @Override
    public void onFirstVisible() {

    }

    @Override
    public void onTabShown() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on each visibility change until the first code-1 response clears needsLoad.
        if (isVisibleToUser && needsLoad) {
            loadCoupons(true);
        }
    }
}
