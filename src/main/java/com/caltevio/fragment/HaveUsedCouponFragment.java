/*
 * Shows a paged list of the user's used coupons fetched from a coupon-list endpoint and rendered
 * inside a RefreshLayout. initView configures the layout with a header, an item layout and
 * pull-to-refresh and load-more callbacks, and both callbacks go through loadData. fillItem draws
 * each coupon row. The first load starts when the fragment becomes visible, and it repeats on each
 * later visibility until a successful response clears firstLoad. pageNo is shared between
 * requests: a refresh resets it to 1, and it advances after each page that carries non-null data.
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
import com.caltevio.adapter.holder.CouponHolder;
import com.caltevio.component.refresh.RefreshLayout;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MyCouponBean;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;

public class HaveUsedCouponFragment extends BaseFragment2 {

    /**
     * Assigned by HaveUsedCouponFragment_ViewBinding during ButterKnife.bind in initView, so it is
     * null before initView runs.
     */
    @BindView(R.id.refresh_layout)
    RefreshLayout mLayout;
    /**
     * Page to request next; it starts at 1, a refresh resets it, and it advances only after a
     * response with code 1 and non-null data.
     */
    private int pageNo = 1;
    /**
     * Stays true until a response with code 1 arrives; while it is true, every time the fragment
     * becomes visible it triggers a refresh load.
     */
    private boolean firstLoad = true;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_my_coupon, container, false);
    }

    /**
     * Intentionally empty; pull-to-refresh reaches loadData(true) through the listener set on
     * mLayout in initView, not through this method.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void initView() {
        // Must run first, because mLayout is used just below.
        ButterKnife.bind(this, rootView);

        View headView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_headview, null);
        CouponAdapter adapter = new CouponAdapter(getActivity())
                .setLayoutId(R.layout.item_coupon_used_stale)
                .setConvertListener((CouponHolder holder, MyCouponBean data) -> fillItem(holder, data));
        // Pull-to-refresh calls loadData(true) to restart at page 1, and load-more calls
        // loadData(false) to continue from the current pageNo.
        mLayout.setAdapter(adapter)
                .setBackToTopEnabled(false)
                .setRefreshEnabled(true)
                .setPageSize(10)
                .addHeaderView(headView)
                .removeLoadMoreView()
                .setRefreshListener(() -> loadData(true))
                .setEmptyTitle("您还没有已使用的优惠券")
                .setEmptyIcon(R.drawable.my_discount_coupon_default)
                .setLoadMoreListener(() -> loadData(false));
    }

    /**
     * Type "1" shows the ll_free block and hides the amount; any other type, including null, shows
     * ll_money with the minus price. Every row gets the used flag image and the formatted end
     * date.
     */
    final void fillItem(CouponHolder holder, MyCouponBean data) {
        holder.setImage(R.id.iv_flag, R.drawable.app_quan_used);
        holder.setText(R.id.tv_name, data.getName());
        if ("1".equals(data.getType())) {
            holder.getView(R.id.ll_free).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_free).setVisibility(View.GONE);
            holder.getView(R.id.ll_money).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_money, data.getMinus_price());
        }
        holder.setText(R.id.tv_date, "有效期至 " + StringUtils.formatDate(data.getEnd_date()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            loadData(true);
        }
    }

    public void loadData(boolean refresh) {
        if (refresh) {
            // A refresh restarts paging; a load-more keeps the pageNo that the previous successful
            // page left.
            pageNo = 1;
        }
        // Sends the saved username as tel, a device id, the page number and a fixed status value
        // "2".
        RequestBuilder.with(getActivity())
                .newRequest()
                .addParam("tel", PreferenceHelper.load(getContext(), "username", ""))
                .addParam("device_id", StringUtils.getDeviceId(2, getContext()))
                .addParam("page", pageNo + "")
                .addParam("status", "2")
                .setBaseUrl(ApiClient.resolve(ApiClient.ENDPOINT))
                .setPath("api/lib/util/User_authorized/coupon_list")
                .execute(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object body) throws Exception {
                        handleCouponList((JsonArrayInfo) body);
                    }

                    public void handleCouponList(JsonArrayInfo<MyCouponBean> response) {
                        // Example: refresh with pageNo 1 returns 10 coupons, so setData replaces
                        // the list and pageNo becomes 2; the next load-more then asks for page 2
                        // and addData appends.
                        if (response.getCode() == 1) {
                            firstLoad = false;
                            ArrayList<MyCouponBean> coupons = response.getData();
                            if (coupons != null) {
                                pageNo++;
                                if (refresh) {
                                    mLayout.setData(coupons);
                                } else {
                                    mLayout.addData(coupons);
                                }
                            } else {
                                // Null data counts as an error, and pageNo stays unchanged, so the
                                // next attempt asks for the same page.
                                mLayout.onLoadError();
                            }
                        } else {
                            // Any code other than 1 signals a load error and shows the server's
                            // message as a toast.
                            mLayout.onLoadError();
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        // Transport or parse failures only signal the error to the layout; pageNo
                        // is left as it was.
                        mLayout.onLoadError();
                    }
                });
    }
}
