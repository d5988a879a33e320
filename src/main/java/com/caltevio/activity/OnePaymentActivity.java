/*
 * Shows a pull-to-refresh list of down-payment promotions, each drawn as an image that can open a
 * web page. setupList configures the RefreshLayout with a CouponAdapter whose binder sends each
 * OnePaymentInfo to bindItem, adds a footer, removes the load-more view, sets loadAds as the
 * refresh listener and calls reload. loadAds requests the promotion list; its callback passes the
 * items to mLayout.setData, or ends the load with onLoadError when the request fails or returns no
 * data. Row taps with a web link start AdWebviewActivity and record an analytics event.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.activity.webview.AdWebviewActivity;
import com.caltevio.adapter.common.CouponAdapter;
import com.caltevio.adapter.holder.CouponHolder;
import com.caltevio.component.refresh.RefreshLayout;
import com.caltevio.data.JsonArrayInfo;
import com.caltevio.data.OnePaymentInfo;
import com.caltevio.http.RequestBuilder;
import com.caltevio.network.ApiClient;
import com.caltevio.util.AnalyticsUtils;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.StringUtils;

import java.util.ArrayList;

public class OnePaymentActivity extends BaseActivity {

    /**
     * Built in setupList and shared by every row so all images use the same default placeholder.
     */
    private ImageLoader.DisplayOptions imageOptions;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.mLayout)
    RefreshLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_one_payment);
        ButterKnife.bind(this);
        setTitleText("1成首付");
        setupList();
    }

    private void setupList() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);
        // Inflated without a parent and added as the list footer in the chain below.
        View view = LayoutInflater.from(this).inflate(R.layout.footview_one_payment, null);
        imageOptions = ImageLoader.DisplayOptionsBuilder.defaultImage(R.drawable.yicheng_huodong_default);
        // reload() is called last, after the binder, footer and refresh listener are all set.
        mLayout.setAdapter(new CouponAdapter(this).setLayoutRes(R.layout.item_one_payment)
                .setBinder((holder, item) -> bindItem(holder, (OnePaymentInfo) item)))
                .addFooterView(view)
                .removeLoadMoreView()
                .setRefreshListener(this::loadAds).reload();
    }

    private void bindItem(CouponHolder holder, final OnePaymentInfo item) {
        ImageView imageView = (ImageView) holder.findView(R.id.image);
        // A row whose item or image string is empty gets no display call.
        if (item != null && StringUtils.isNotEmpty(item.getImage())) {
            ImageLoader.display(item.getImage(), imageView, imageOptions);
        }
        // Each bind sets a new listener that captures the current item, replacing whatever a
        // recycled row had.
        holder.getRootView().setOnClickListener(v -> {
            // only links that look like web addresses are opened
            if (item != null && item.getLink() != null && item.getLink().contains("http")) {
                // The link is recorded under the shop-name parameter before the page opens.
                AnalyticsUtils.trackEvent("进入1成首付商家详情页", "商家名称", item.getLink());
                startActivity(new Intent(this, AdWebviewActivity.class).putExtra("url", item.getLink()));
            }
        });
    }

    /**
     * icon1 is bound to this method by ButterKnife; the switch on view id leaves room for other
     * ids, but only icon1 is handled.
     */
    @Override
    @OnClick(R.id.icon1)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
        }
    }

    public void loadAds() {
        RequestBuilder.with(this)
                .url(ApiClient.resolveUrl(ApiClient.baseUrl))
                .path("home/ten_percents_buy_car")
                .execute(new RequestBuilder.HttpCallback() {
                    @Override
                    public void onSuccess(Object obj) throws Exception {
                        // This assumes RequestBuilder delivers a JsonArrayInfo of OnePaymentInfo
                        // for this request.
                        showAds((JsonArrayInfo<OnePaymentInfo>) obj);
                    }

                    @Override
                    public void onFailed(String message) {
                        // A transport failure ends the refresh as an error without a toast.
                        mLayout.onLoadError();
                    }

                    private void showAds(JsonArrayInfo<OnePaymentInfo> result) {
                        // Success with null data counts as a load error. An unsuccessful result
                        // shows its message and ends the load as an error too.
                        if (RequestBuilder.isSuccess(result)) {
                            ArrayList<OnePaymentInfo> adsItems = result.getData();
                            if (adsItems != null) {
                                mLayout.setData(adsItems);
                            } else {
                                mLayout.onLoadError();
                            }
                        } else {
                            showToast(result.getMsg());
                            mLayout.onLoadError();
                        }
                    }

                });
    }
}
