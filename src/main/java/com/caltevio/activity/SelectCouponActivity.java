/*
 * Lets the user pick a coupon and hands the choice back to the calling screen as an activity
 * result. onCreate reads the coupon id already chosen and a business type from the intent extras.
 * initViews then wires a paged RefreshLayout whose refresh and load-more callbacks both go through
 * loadCoupons. loadCoupons sends the stored phone number, device id, page, status and business
 * type to the coupon list endpoint and feeds the rows into the layout; the shared page field
 * advances only after a page arrives with data. Tapping the header or any row finishes with
 * RESULT_OK and a "couponBean" extra.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.adapter.common.CouponAdapter;
import com.caltevio.adapter.holder.CouponHolder;
import com.caltevio.component.refresh.RefreshLayout;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.MyCouponBean;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;

public class SelectCouponActivity extends BaseActivity {
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.mLayout)
    RefreshLayout mLayout;
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and goes up by one after each
     * successful page that has a data array.
     */
    private int page = 1;
    /**
     * Id of the coupon the caller already chose, read from the "couponID" extra; the row with the
     * same id gets the selected mark.
     */
    private String couponId;
    /**
     * Read from the "business" extra and sent as business_type, so the server filters the list by
     * it.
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
        initViews();
    }

    private void initViews() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);
        View headView = LayoutInflater.from(this).inflate(R.layout.headview_select_coupon, null);
        // The header returns a placeholder coupon meaning "use no coupon"
        headView.setOnClickListener(v -> {
            MyCouponBean bean = new MyCouponBean();
            bean.setName("不使用优惠券");
            bean.setCoupon_id("");
            Intent intent = new Intent();
            intent.putExtra("couponBean", bean);
            setResult(RESULT_OK, intent);
            finish();
        });
        // Refresh restarts from page 1 and replaces the rows, while load-more appends the next
        // page; both go through loadCoupons.
        mLayout.setAdapter(new CouponAdapter<MyCouponBean>(this)
                .setItemLayout(R.layout.item_coupon)
                .setItemBinder((holder, bean) -> {
                    bindCouponItem(holder, bean);
                }))
                .addHeaderView(headView)
                .setBackToTopEnabled(false)
                .setRefreshEnabled(true)
                .setPageSize(10)
                .removeLoadMoreView()
                .setRefreshListener(() -> {
                    loadCoupons(true);
                })
                .setEmptyTitle("您还没有未使用的优惠券")
                .setEmptyIcon(R.drawable.my_discount_coupon_default)
                .setLoadMoreListener(() -> {
                    loadCoupons(false);
                }).reload();
    }

    @OnClick({R.id.icon1})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon1:
                finish();
                break;
        }
    }

    private void bindCouponItem(CouponHolder holder, MyCouponBean bean) {
        // isNotEmpty covers the case where the caller passed no coupon, so no row is marked.
        // Otherwise only the row whose id equals couponId shows the mark. Both branches set the
        // visibility, so a row view bound again for another coupon does not keep the old state.
        if (StringUtils.isNotEmpty(couponId) && couponId.equals(bean.getCoupon_id())) {
            holder.getView(R.id.iv_selected).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_selected).setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_name, bean.getName());
        // Type "1" shows the free block and hides the amount. Any other type, null included, shows
        // the block with the minus price; "1".equals keeps a null type from throwing.
        if ("1".equals(bean.getType())) {
            holder.getView(R.id.ll_free).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_free).setVisibility(View.GONE);
            holder.getView(R.id.ll_money).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_money, bean.getMinus_price());
        }

        holder.setText(R.id.tv_date, "有效期至 " + StringUtils.formatDate(bean.getEnd_date()));
        // A row returns its whole bean under "couponBean", the same key the header uses, so the
        // caller reads one extra either way.
        holder.getItemView().setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("couponBean", bean);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * With refresh true the request starts over at page 1 and replaces the list. With false it
     * asks for the current page value and appends the rows.
     */
    public void loadCoupons(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        // The phone number comes from the stored "username" value and falls back to an empty
        // string when none is stored.
        RequestBuilder.with(this)
                .params()
                .add("tel", CityLocator.load(this, "username", ""))
                .add("device_id", StringUtils.getDeviceId(2, this))
                .add("page", page + "")
                .add("status", "1")
                .add("business_type", businessType)
                .baseUrl(ApiClient.getServerUrl(ApiClient.DEFAULT_SERVER))
                .path("api/lib/util/User_authorized/coupon_list")
                .execute(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object response) throws Exception {
                        // The callback parameter is untyped, so it is cast to the coupon list type
                        // before handling.
                        handleCoupons((JsonArrayInfo<MyCouponBean>) response);
                    }

                    public void handleCoupons(JsonArrayInfo<MyCouponBean> response) {
                        // Any code other than 1 ends the load as a failed one and shows the server
                        // message. The page number stays unchanged.
                        if (response.getCode() == 1) {
                            ArrayList<MyCouponBean> data = response.getData();
                            // A response with code 1 but no data array is also treated as a load
                            // error, and page is left as it was.
                            if (data != null) {
                                // Example: after a refresh loads page 1, page becomes 2, so the
                                // next load-more asks for page 2.
                                page++;
                                if (refresh) {
                                    mLayout.setData(data);
                                } else {
                                    mLayout.addData(data);
                                }
                            } else {
                                mLayout.onLoadError();
                            }
                        } else {
                            mLayout.onLoadError();
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        // On a request failure the layout is told of a load error. Unlike the
                        // bad-code branch, no toast is shown, and page is unchanged.
                        mLayout.onLoadError();
                    }
                });
    }

}
