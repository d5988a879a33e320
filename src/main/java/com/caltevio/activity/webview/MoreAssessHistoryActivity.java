/*
 * Shows history_car_list.html. Once a page load finishes, the intent extras "params" and "result"
 * are passed as JavaScript arguments into the page's getHistoryCarList function.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.caltevio.util.StringUtils;

import java.text.MessageFormat;

public class MoreAssessHistoryActivity extends BaseWebViewActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleRes(R.string.more_assess_his);
        initWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The extras are re-read in every onPageFinished, so each load, including a
                // reload, receives the same data again.
                String params = getIntent().getStringExtra("params");
                String result = getIntent().getStringExtra("result");

                view.loadUrl(MessageFormat
                        .format("javascript:getHistoryCarList({0},{1})", StringUtils.toJsArg(params),
                                StringUtils.toJsArg(result)));
            }
        });
        url = "history_car_list.html";
        loadPage(url, false);
    }


}
