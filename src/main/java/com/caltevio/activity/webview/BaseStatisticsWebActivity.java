/*
 * Subclasses supply only the title and the data hand-off. onCreate fixes the order in which the
 * city, the title bar and the web view are set up.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.privetor.activity.webview.WebViewActivity;

/**
 * Base of the market-statistics pages (hot-selling series, market trend): a local HTML page for
 * the user's city. The title names the city, and once the page has loaded, loadData hands it the
 * city's figures.
 */
public abstract class BaseStatisticsWebActivity extends WebViewActivity {

    protected String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // cityName is read before initTitleBar, so getCityPageName can already use it.
        cityName = dataLoader.getInitCity();
        initTitleBar(getCityPageName(), R.drawable.left_arrow, 0);
        initWebView();
        // This client replaces any client the web view had. loadData runs after every finished
        // load, reloads included, and never before the page exists.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadData();
            }
        });
    }

    public abstract String getPageName();

    /** The title: the page name with the city. */
    protected abstract String getCityPageName();

    /** Hands the loaded page the data for cityName. */
    protected abstract void loadData();
}
