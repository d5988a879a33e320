/*
 * Hosts a bundled calculator page in the inherited web view, shows page-load progress in the
 * progress bar, and adds a script bridge through which the page reports use to analytics.
 */
package com.caltevio.activity;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.privetor.activity.webview.WebViewActivity;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.util.Analytics;

public class DetectionCalcActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("年检计算器");
        initWebView();
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        // Added before loadPage because an added interface only reaches scripts from the next page
        // load on; the page must call it under this exact name.
        webView.addJavascriptInterface(new JsTrackBridge(), "JSZhugeIOInterface");
        pageUrl = "car_detection_calc.html";
        loadPage(pageUrl, false);
    }

    // Called from the page's script to report usage of the calculator.
    class JsTrackBridge {
        @JavascriptInterface
        public void track() {
            Analytics.getInstance().trackDetectionCalc();
        }
    }
}
