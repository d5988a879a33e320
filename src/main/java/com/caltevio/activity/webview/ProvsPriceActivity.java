/*
 * Shows used-car prices for other provinces in a WebView. onCreate reads the params extra,
 * installs a client and loads province_price.html; once a page finishes loading, the client runs
 * one script that sizes the container and requests the prices.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.caltevio.data.DataLoader;
import com.caltevio.util.StringUtils;

import java.text.MessageFormat;

/**
 * 其他省份二手车价格。
 */
public class ProvsPriceActivity extends BaseWebViewActivity {

    private String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleRes(R.string.provs_price);

        params = getIntent().getStringExtra("params");

        //初始化webview
        initWebView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //webview设置高度
                view.loadUrl("javascript:$('#container').css('height', $('#containerHeight').val()+'px');"
                        + MessageFormat.format("getOtherProvPrices({0},{1})",
                        StringUtils.quote(params),
                        StringUtils.quote(DataLoader.CURRENT_SERVER)));
            }
        });

        //打开html
        pageUrl = "province_price.html";
        loadPage(pageUrl, false);
    }
}
