/*
 * Lists promotional offers fetched from the "home/ten_percents_buy_car" endpoint, each shown as an
 * image that opens its link in AdWebviewActivity. ButterKnife binds the title-bar views and the
 * RefreshLayout. setupList then attaches a GenericListAdapter, a footer and loadData as the
 * refresh listener, and starts the first refresh. loadData passes a received list to the layout,
 * or only ends the refresh when no data comes back.
 */
package com.privetor.activity;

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

import com.privetor.activity.webview.AdWebviewActivity;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.adapter.baseAdapter.GenericListAdapter;
import app.net.HttpClient;
import com.privetor.component.refresh.RefreshLayout;
import com.branerio.library.callback.RefreshListener;
import app.net.config.ApiHost;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.OnePaymentInfo;
import com.privetor.util.Analytics;
import com.privetor.util.ImageUtil;
import com.privetor.util.AppUtils;

import java.util.ArrayList;

public class OnePaymentActivity extends NoFragmentActivity {
    /**
     * Built in setupList before the adapter is attached, because bindItem reads it for every row.
     */
    private ImageUtil.ImageOptions displayOptions;
    @BindView(com.caltevio.activity.R.id.icon1)
    ImageButton icon1;
    @BindView(com.caltevio.activity.R.id.icon2)
    TextView icon2;
    @BindView(com.caltevio.activity.R.id.refresh)
    RefreshLayout mLayout;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_one_payment);
        ButterKnife.bind(this);
        setTitleText("1成首付");
        setupList();
    }

    private void setupList() {
        this.icon1.setImageResource(R.drawable.left_arrow);
        this.icon2.setVisibility(View.GONE);
        View footerView = LayoutInflater.from(this).inflate(R.layout.footview_one_payment, null);
        this.displayOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.yicheng_huodong_default);
        // Load-more is off, so only refreshes call loadData, and triggerRefresh starts the first
        // load at once.
        this.mLayout.setAdapter(new GenericListAdapter<OnePaymentInfo>(this).setLayoutId(R.layout.item_one_payment).setItemBinder((holder, info) -> bindItem(holder, info))).addFooter(footerView).setLoadMoreEnabled(false).setRefreshListener((RefreshListener) this::loadData).triggerRefresh();
    }

    private void bindItem(HolderHelper adapterViewHolder, final OnePaymentInfo onePaymentInfo) {
        ImageView imageView = (ImageView) adapterViewHolder.getView(R.id.image);
        // No image load starts for a null item or an empty image value.
        if (onePaymentInfo != null && AppUtils.isNotEmpty(onePaymentInfo.getImage())) {
            ImageUtil.loadWithOptions(onePaymentInfo.getImage(), imageView, this.displayOptions);
        }
        // The listener is replaced on every bind, so a reused row opens the link of the item it
        // shows now.
        adapterViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A link that doesn't contain the text "http" is ignored, so the tap does nothing.
                // A valid link is recorded with Analytics before the web view opens.
                if (onePaymentInfo != null && onePaymentInfo.getLink() != null && onePaymentInfo.getLink().contains("http")) {
                    Analytics.trackEvent("进入1成首付商家详情页", "商家名称", onePaymentInfo.getLink());
                    OnePaymentActivity.this.startActivity(new Intent(OnePaymentActivity.this, AdWebviewActivity.class).putExtra("url", onePaymentInfo.getLink()));
                }
            }
        });
    }

    @Override
    @OnClick({2131296653})
    public void onClick(View view) {
        // icon1 shows the left arrow set in setupList; any other id is ignored.
        if (view.getId() == com.caltevio.activity.R.id.icon1) {
            finish();
        }
    }

    public void loadData() {
        HttpClient.with(this).baseUrl(ApiHost.getHost(ApiHost.API)).path("home/ten_percents_buy_car").get(new HttpClient.HttpCallback<JsonArrayInfo<OnePaymentInfo>>() {
            @Override
            public void onSuccess(JsonArrayInfo<OnePaymentInfo> o) throws Exception {
                handleResult(o);
            }

            public void handleResult(JsonArrayInfo<OnePaymentInfo> jsonArrayInfo) {
                // An error reply shows the server message and ends refreshing, and a success with
                // null data only ends refreshing. A transport failure in onFailed also ends
                // refreshing, but shows no toast.
                if (HttpClient.isSuccess(jsonArrayInfo)) {
                    ArrayList<OnePaymentInfo> data = jsonArrayInfo.getData();
                    if (data != null) {
                        OnePaymentActivity.this.mLayout.onLoadSuccess(data);
                    } else {
                        OnePaymentActivity.this.mLayout.finishRefreshing();
                    }
                } else {
                    OnePaymentActivity.this.showToast(jsonArrayInfo.getMsg());
                    OnePaymentActivity.this.mLayout.finishRefreshing();
                }
            }

            @Override
            public void onFailed(String str) {
                OnePaymentActivity.this.mLayout.finishRefreshing();
            }
        });
    }
}
