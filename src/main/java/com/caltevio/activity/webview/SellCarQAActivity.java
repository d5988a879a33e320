/*
 * Shows the sell-car Q&A page sell.html in a WebView. The screen title follows the page title,
 * with a fixed fallback when the page has none, and every link the user follows is handed to
 * AppUtils.openLink instead of being opened inside the WebView.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.util.AppUtils;
import com.privetor.activity.webview.WebViewActivity;

public class SellCarQAActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initWebView();

        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (AppUtils.isNotEmpty(title)) {
                    setTitleText(title);
                } else {
                    setTitleText("卖车解答");
                }
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接交由应用处理，阻止webview跳转
                AppUtils.openLink(url, SellCarQAActivity.this, "", false);
                // Returning true keeps the WebView on the current page for every URL, including
                // plain web links.
                return true;
            }
        });

        //打开html
        pageUrl = "sell.html";
        loadPage(pageUrl, false);
    }
}
