/*
 * Lists expired coupons page by page in a RefreshLayout, fetched from the coupon_list endpoint for
 * the current user. initViews binds mLayout and installs an adapter whose refresh and load-more
 * listeners both call loadCoupons. Those calls share the page counter: a refresh resets it to 1,
 * and each non-null result advances it. firstLoad stays true until a response with code 1 arrives,
 * and setUserVisibleHint uses it to start the first load.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.adapter.binder.HolderHelper;
import com.privetor.adapter.baseAdapter.GenericListAdapter;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CurrentUser;
import com.caltevio.activity.R;

import app.net.HttpClient;
import app.network.ApiClient;

import java.util.ArrayList;

// 过期优惠卷
public class StaleCouponFragment extends BaseFragment {

    @BindView(R.id.refresh) RefreshLayout mLayout;

    private int page = 1;
    private boolean firstLoad = true;

    /**
     * Fills one expired-coupon row, and every row gets the expired flag image. Type "1" shows the
     * ll_free block. Any other type, null included because the literal is the receiver of equals,
     * shows ll_money with the Minus_price text. Each branch sets both blocks, so a row's
     * visibility never depends on the item bound before it.
     */
    private void bindStaleCoupon(HolderHelper helper, MyCouponBean data) {
        helper.setImageResource(com.privetor.activity.R.id.iv_flag, com.privetor.activity.R.drawable.app_quan_over);
        helper.setText(R.id.tv_name, data.getName());
        if ("1".equals(data.getType())) {
            helper.getView(com.privetor.activity.R.id.ll_free).setVisibility(View.VISIBLE);
            helper.getView(com.privetor.activity.R.id.ll_money).setVisibility(View.GONE);
        } else {
            helper.getView(com.privetor.activity.R.id.ll_free).setVisibility(View.GONE);
            helper.getView(com.privetor.activity.R.id.ll_money).setVisibility(View.VISIBLE);
            helper.setText(com.privetor.activity.R.id.tv_money, data.getMinus_price());
        }
        helper.setText(R.id.tv_date, "有效期至 " + AppUtils.reformatDate(data.getEnd_date()));
    }

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup rootView,
            Bundle state) {
        return inflater.inflate(com.privetor.activity.R.layout.layout_my_coupon, rootView, false);
    }

    @Override public void initViews() {
        ButterKnife.bind(this, rootView);
        // Inflated with a null parent, so this call does not apply the header's root layout_
        // attributes.
        View headView = LayoutInflater.from(getContext()).inflate(com.privetor.activity.R.layout.coupon_headview, null);
        // Ten items per page, no footer, swipe refresh on. Pull-to-refresh and scrolling to the
        // end both route into loadCoupons.
        mLayout.setAdapter(
            new GenericListAdapter<MyCouponBean>(getActivity()).setLayoutId(com.privetor.activity.R.layout.item_coupon_used_stale)
                .setItemBinder((helper, data) -> bindStaleCoupon(helper, data)))
            .setBackToTopEnabled(false)
            .setSwipeEnabled(true)
            .setPageSize(10)
            .addHeader(headView)
            .removeFooter()
            .setRefreshListener(() -> loadCoupons(true))
            .setEmptyText("您还没有已过期的优惠券")
            .setEmptyImage(com.privetor.activity.R.drawable.my_discount_coupon_default)
            .setLoadMoreListener(() -> loadCoupons(false));
    }

    @Override public void onFirstVisible() {

    }

    /**
     * A refresh requests page 1, and load-more requests the current counter. For example, a
     * refresh sends page 1 and success moves page to 2, so the next load-more sends 2 and success
     * moves it to 3.
     */
    public void loadCoupons(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        // status "3" selects expired coupons
        HttpClient.fromContext(getActivity())
            .addParam("tel", CurrentUser.getUserName())
            .addParam("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, getContext()))
            .addParam("page", page + "")
            .addParam("status", "3")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .path("util/User_authorized/coupon_list")
            .enqueue(new HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                @Override public void onSuccess(JsonArrayInfo<MyCouponBean> info) {
                    // Only code 1 counts as success. Any other code shows the server message and
                    // leaves page and firstLoad unchanged.
                    if (info.getCode() == 1) {
                        firstLoad = false;
                        ArrayList<MyCouponBean> couponBeen = info.getData();
                        // A null list shows the error state without advancing page, so the next
                        // attempt asks for the same page again.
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

    @Override public void onTabShown() {

    }

    // Loads the list the first time the page becomes visible until a successful response arrives
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                loadCoupons(true);
            }
        }
    }
}
