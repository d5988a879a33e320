/*
 * Shows a coupon picker that runs in one of two modes and returns the chosen coupon to its caller
 * as the activity result. When the intent carries "reduceCouponList", that list is rendered
 * locally and the selected row is marked by position. Otherwise coupons are fetched page by page
 * from the server and the selected row is marked by matching coupon id. Tapping a row, or the
 * header row meaning no coupon, puts a "couponBean" extra in the result, sets RESULT_OK and
 * finishes. The page counter is shared between loadCoupons calls: a refresh resets it to 1, and
 * each code-1 response with a non-null list advances it.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.GenericAdapter;
import com.privetor.adapter.baseAdapter.GenericListAdapter;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.data.pay.BuyCouponInfo;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CurrentUser;

import app.network.ApiClient;
import app.net.HttpClient;

import java.util.ArrayList;

/**
 * Description:选择优惠券
 */

public class SelectCouponActivity extends NoFragmentActivity {
    @BindView(com.caltevio.activity.R.id.refresh)
    RefreshLayout mLayout;
    @BindView(com.caltevio.activity.R.id.icon1)
    ImageButton icon1;
    @BindView(com.caltevio.activity.R.id.icon2)
    TextView icon2;
    /**
     * Id of the coupon the caller has already chosen; in server mode the row whose coupon_id
     * equals it shows the check mark.
     */
    private String couponId;
    /**
     * Next page to request: starts at 1, is reset to 1 on refresh and is incremented after each
     * page that returns a list.
     */
    private int page = 1;
    /**
     * Row index marked as selected in local-list mode; stays -1 when the caller passes no
     * position.
     */
    private int selectedPosition = -1;
    /**
     * Sent as business_type with every coupon list request.
     */
    private String businessType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        ButterKnife.bind(this);
        setTitleText("选择优惠券");
        couponId = getIntent().getStringExtra("couponID");
        businessType = getIntent().getStringExtra("business");
        // The position arrives as a string extra, and Integer.parseInt throws
        // NumberFormatException on non-numeric text; for example "2" sets selectedPosition to 2.
        String  tempPosition= getIntent().getStringExtra("selectedPosition");
        if (tempPosition!=null){
            selectedPosition = Integer.parseInt(tempPosition);
        }
        // Must run after the extras above are read, because the row renderers and the first
        // refresh read couponId, selectedPosition and businessType.
        setupList();
    }

    /**
     * Binds one server-loaded coupon row. The check mark shows only when couponId is non-empty and
     * equals this coupon's id. Type "1" shows the free layout; any other type shows the amount
     * layout with minus_price. Tapping the row returns this bean.
     */
    private void renderCoupon(HolderHelper helper, final MyCouponBean bean) {
        View selected = helper.getView(R.id.iv_selected);
        if (AppUtils.isNotEmpty(couponId) && couponId.equals(bean.getCoupon_id()))
            selected.setVisibility(View.VISIBLE);
        else
            selected.setVisibility(View.GONE);

        helper.setText(com.caltevio.activity.R.id.tv_name, bean.getName());
        View llFree = helper.getView(R.id.ll_free);
        View llMoney = helper.getView(R.id.ll_money);
        if ("1".equals(bean.getType())) {
            llFree.setVisibility(View.VISIBLE);
            llMoney.setVisibility(View.GONE);
        } else {
            llFree.setVisibility(View.GONE);
            llMoney.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_money, bean.getMinus_price());
        }
        helper.setText(com.caltevio.activity.R.id.tv_date, "有效期至 " + AppUtils.reformatDate(bean.getEnd_date()));
        // The listener is replaced on every bind, so a recycled row view returns the bean that is
        // currently bound to it.
        helper.getItemView().setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("couponBean", bean);
            setResult(RESULT_OK, intent);
            finish();
        });

    }

    /**
     * Binds one row of the caller-supplied list. Text comes from the nested coupon info, but
     * selection is decided by row position, and the result carries the wrapping ListInfo rather
     * than the coupon bean.
     */
    private void renderBuyCoupon(HolderHelper helper, final BuyCouponInfo.ListInfo info,final int position) {
        MyCouponBean couponInfo = info.getCouponInfo();
        View selected = helper.getView(R.id.iv_selected);
        if (position==selectedPosition)
            selected.setVisibility(View.VISIBLE);
        else
            selected.setVisibility(View.GONE);

        helper.setText(com.caltevio.activity.R.id.tv_name, couponInfo.getName());
        helper.setText(R.id.tv_money, couponInfo.getMinus_price());
        helper.setText(com.caltevio.activity.R.id.tv_date, "有效期至 " + AppUtils.reformatDate(couponInfo.getEnd_date()));
        helper.getItemView().setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("couponBean", info);
            setResult(RESULT_OK, intent);
            finish();
        });

    }

    private void setupList() {
        // Unchecked cast: the extra must be an ArrayList or the cast throws ClassCastException;
        // null selects server mode.
        ArrayList<Object> reduceList = (ArrayList<Object>) getIntent().getSerializableExtra("reduceCouponList");
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);

        View headView = LayoutInflater.from(this).inflate(R.layout.headview_select_coupon,null);
        // The header returns a placeholder of the type the current mode returns: a ListInfo with
        // position -1 for the local list, or a MyCouponBean with an empty coupon_id for server
        // mode.
        headView.setOnClickListener(v -> {
            if (reduceList!=null){
                BuyCouponInfo.ListInfo bean = new BuyCouponInfo.ListInfo();
                bean.setName("不使用优惠券");
                bean.setPosition(-1);
                Intent intent = new Intent();
                intent.putExtra("couponBean", bean);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                MyCouponBean bean = new MyCouponBean();
                bean.setName("不使用优惠券");
                bean.setCoupon_id("");
                Intent intent = new Intent();
                intent.putExtra("couponBean", bean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Local mode shows the whole list at once through onLoadSuccess and turns swipe refresh
        // off, since no request backs this list.
        if (reduceList!=null){
            mLayout.setAdapter(new GenericAdapter<BuyCouponInfo.ListInfo>(this)
                    .setParentId(R.layout.item_coupon)
                    .setRenderer((helper, item, position) -> renderBuyCoupon(helper, item,position)))
                    .addHeader(headView)
                    .setBackToTopEnabled(false)
                    .removeFooter()
                    .onLoadSuccess(reduceList);
            mLayout.setSwipeEnabled(false);
        }else {
            // Server mode uses pages of 10: pull-to-refresh reloads from page 1, load-more fetches
            // the next page, and triggerRefresh starts the first load.
            mLayout.setAdapter(new GenericListAdapter<MyCouponBean>(this)
                    .setLayoutId(R.layout.item_coupon)
                    .setItemBinder((helper, bean) -> renderCoupon(helper, bean)))
                    .addHeader(headView)
                    .setBackToTopEnabled(false)
                    .setSwipeEnabled(true)
                    .setPageSize(10)
                    .removeFooter()
                    .setRefreshListener(() -> loadCoupons(true))
                    .setEmptyText("您还没有未使用的优惠券")
                    .setEmptyImage(R.drawable.my_discount_coupon_default)
                    .setLoadMoreListener(() -> loadCoupons(false))
                    .triggerRefresh();
        }

    }

    /**
     * Requests one page of unused coupons (status "1") for the current user. A refresh replaces
     * the list through onLoadSuccess; a load-more hands the page to setList. For example, after a
     * refresh loads page 1, page becomes 2 and the next load-more requests page 2.
     */
    public void loadCoupons(final boolean isRefresh) {
        if (isRefresh)
            page = 1;
        HttpClient.fromContext(this)
                .param("tel", CurrentUser.getUserName())
                .param("device_id", AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, this))
                .param("page", page + "")
                .param("status", "1")
                .param("business_type", businessType)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("util/User_authorized/coupon_list")
                .request(new HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<MyCouponBean> jsonArrayInfo) {
                        // Only code 1 counts as success. Other codes end the load, show the server
                        // message and leave page unchanged.
                        if (jsonArrayInfo.getCode() == 1) {
                            ArrayList<MyCouponBean> list = jsonArrayInfo.getData();
                            // A code-1 response with no data list is treated as a load error, and
                            // page is not advanced.
                            if (list != null) {
                                ++page;
                                if (isRefresh)
                                    mLayout.onLoadSuccess(list);
                                else mLayout.setList(list);
                            } else mLayout.showLoadError();
                        } else {
                            mLayout.setLoading(false);
                            showError(jsonArrayInfo.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A network failure shows the load error state and leaves page unchanged,
                        // so a retry asks for the same page again.
                        mLayout.showLoadError();
                    }
                });
    }

    /**
     * Called through the generated view binding. Only the back icon is handled: it closes the
     * screen without setResult, so the result stays at the default RESULT_CANCELED.
     */
    @Override
    @OnClick({R.id.icon1})
    public void onClick(View view) {
        if (view.getId() == com.caltevio.activity.R.id.icon1) {
            finish();
        }
    }

}
