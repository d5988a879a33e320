/*
 * Shows a paged, pull-to-refresh list of sellers fetched from the server, filtered by a parameter
 * map passed in by the launching intent. onCreate inflates the layout and calls initView, which
 * reads the filters, binds views, configures the RefreshLayout's adapter and listeners, and starts
 * the first load. loadSellers sends the filters plus the current page number. A parsed page
 * advances pageIndex and either replaces or extends the list, while a failed request shows the
 * layout's error state. Tapping a row opens that seller's detail URL in a web view, and the back
 * icon closes the screen.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.privetor.adapter.baseAdapter.GenericListAdapter;
import com.privetor.adapter.binder.HolderHelper;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.SellerListInfo;
import app.net.HttpClient;
import app.network.ApiClient;
import com.privetor.util.JsonUtil;
import com.privetor.util.AppUtils;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import com.privetor.activity.NoFragmentActivity;

public class EasySellerActivity extends NoFragmentActivity {

    /**
     * Next page to request, counting from 1: reset to 1 on refresh and incremented only after a
     * page parses to a non-null list, so a failed load asks for the same page again.
     */
    private int pageIndex = 1;

    @BindView(R.id.lv_sellers)
    RefreshLayout mLayout;

    /**
     * Filters from the intent's "loadMap" extra, sent with every request; all of initView after
     * the null check depends on it.
     */
    private Map<String, String> requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_seller);
        initView();
    }

    public void initView() {
        Intent intent = getIntent();

        // Unchecked cast: the extra must be a serialized map of String keys to String values.
        requestParams = (Map<String, String>) intent.getSerializableExtra("loadMap");

        // With no filters, the title, view binding and loading are all skipped.
        if (requestParams == null) {
            return;
        }

        initTitleBar("车商列表", R.drawable.left_arrow, 0);
        // Replaces the fixed title set on the previous line with the caller's "title" extra.
        setTitleText(intent.getStringExtra("title"));

        // Must run before the adapter setup, because mLayout stays null until ButterKnife assigns
        // it.
        ButterKnife.bind(this);
        // Pull-to-refresh and load-more both route to loadSellers: true restarts at page 1 and
        // replaces the data, false requests the next page and appends it.
        mLayout.setAdapter(new GenericListAdapter<SellerListInfo>(this)
                .setLayoutId(R.layout.item_seller)
                .setItemBinder((holder, info) -> bindItem(holder, info)))
                .setBackToTopEnabled(false)
                .setSwipeEnabled(true)
                .setPageSize(20)
                .removeFooter()
                .setRefreshListener(() -> loadSellers(true))
                .setEmptyText("非常抱歉，没有找到你想要的商家")
                .setEmptyImage(R.drawable.img_zanwu)
                .setLoadMoreListener(() -> loadSellers(false));
        loadSellers(true);
    }

    /**
     * Fills one row: the certified and top badges show only when their flag equals the string "1",
     * and the brand line is hidden instead of left blank when no brands are given.
     */
    private void bindItem(HolderHelper holder, SellerListInfo info) {
        holder.getView(R.id.certified).setVisibility("1".equals(info.getIs_certified()) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.top).setVisibility("1".equals(info.getIs_top()) ? View.VISIBLE : View.GONE);
        if (AppUtils.isNotEmpty(info.getOnsale_brands())) {
            holder.getView(R.id.tv_brand).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_brand, "主营品牌：" + info.getOnsale_brands());
        } else {
            holder.getView(R.id.tv_brand).setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_seller_name, info.getDealer_name());
        holder.setText(R.id.rating, info.getDealer_score());
        holder.setText(R.id.tv_credit, info.getDealer_credit());
        holder.setText(R.id.tv_sell_num, info.getOnsale_count());
        holder.setText(R.id.tv_address, info.getAddress());
        // Each row opens the seller's detail_url in SimpleWebViewActivity.
        holder.getItemView().setOnClickListener(v -> {
            Intent intent = new Intent(this, SimpleWebViewActivity.class);
            intent.putExtra("url", info.getDetail_url());
            intent.putExtra("title", "商家店铺");
            startActivity(intent);
        });
    }

    public void loadSellers(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        // The shared filter map is applied first, then the page number is added as a string, so
        // the third page sends page=3.
        HttpClient.with(this)
                .build()
                .setParams(requestParams)
                .addParam("page", "" + pageIndex)
                .setUrl("demo/PromotionStick/get_stick_list")
                .baseUrl(ApiClient.getServer(ApiClient.DEFAULT_CONFIG))
                .execute(new HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<JsonObject> object) throws Exception {
                        handleResponse(object);
                    }

                    public void handleResponse(JsonObjectInfo<JsonObject> body) {
                        if (HttpClient.isSuccess(body)) {
                            // The sellers are read from the "record" member of the response data
                            // and re-parsed as a list; a null result leaves the list and pageIndex
                            // untouched.
                            List<SellerListInfo> sellers = JsonUtil.parseListOf(body.getData().get("record").toString(), SellerListInfo.class);
                            if (sellers != null) {
                                pageIndex++;
                                if (refresh) {
                                    mLayout.onLoadSuccess(sellers);
                                } else {
                                    mLayout.onDataAppended(sellers);
                                }
                            }
                        } else {
                            // A response that is not a success shows the same error state as a
                            // transport failure.
                            mLayout.showLoadError();
                        }
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        mLayout.showLoadError();
                    }
                });
    }

    /**
     * The back icon finishes the activity.
     */
    @OnClick(R.id.icon1)
    public void onClick() {
        finish();
    }
}
