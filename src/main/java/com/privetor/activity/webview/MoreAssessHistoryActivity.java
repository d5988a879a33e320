/*
 * Loads the server's history car list page and, when a load finishes, calls getHistoryCarList in
 * it with the params and result intent extras passed as quoted string arguments.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;

/**
 * 更多评估历史记录
 */

public class MoreAssessHistoryActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setPageTitle(R.string.more_assess_his);
        initWebView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, so a reload calls getHistoryCarList again;
                // MessageFormat puts the two quoted extras at {0} and {1}.
                view.loadUrl(MessageFormat.format("javascript:getHistoryCarList({0},{1})", AppUtils.quote(getIntent().getStringExtra("params")), AppUtils.quote(getIntent().getStringExtra("result"))));
            }
        });
        loadedUrl = DataLoader.getServerURL(true) + "/h5pages/H5pages/hisCarListPer";
        webView.loadUrl(loadedUrl);
    }
}
