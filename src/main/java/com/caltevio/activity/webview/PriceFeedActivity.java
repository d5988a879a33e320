package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.privetor.util.ThreadUtils;
import com.privetor.util.AppUtils;
import com.privetor.activity.webview.WebViewActivity;

public class PriceFeedActivity extends WebViewActivity {

    /**
     * Set in onCreate before setupWebView runs, so they are ready by the first onPageFinished; a
     * missing extra stays null and reaches the page as the text null.
     */
    private String factors;
    private String logId;
    private String evalResult;
    private String condition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("价格反馈");

        Intent intent = getIntent();
        factors = intent.getStringExtra("factors");
        logId = intent.getStringExtra("logId");
        evalResult = intent.getStringExtra("evalResult");
        condition = intent.getStringExtra("condition");
        setupWebView();
    }

    private void setupWebView() {
        //初始化webview
        initWebView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView this URL was handled here and must not be
                // loaded; only the default branch lets the inherited client decide.
                boolean flag = true;
                switch (url) {
                    case "che300://finishFeedback":
                        showToast("反馈成功");
                        ThreadUtils.sleepSeconds(1);
                        finish();
                        break;
                    case "che300://open/webv/award.html":
                        Intent intent = new Intent();
                        intent.setClass(PriceFeedActivity.this, AwardActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        flag = super.shouldOverrideUrlLoading(view, url);
                        break;
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, so the fields are filled again on each
                // reload; the scripts call $ and activeCondition, so the loaded page has to define
                // both.
                view.loadUrl("javascript:$('#platform').val('android')");         //平台标志
                view.loadUrl("javascript:$('#deviceId').val('" + jsString(AppUtils.getInfoByType(2, PriceFeedActivity.this)) + "')");   //设备号
                String companyTel = getCar300App().getPhone();
                // The tel field is set only when the app holds a non-empty phone number; otherwise
                // the page keeps its own value.
                if (AppUtils.isNotEmpty(companyTel)) {
                    view.loadUrl("javascript:$('#tel').val('" + jsString(companyTel) + "')");
                }
                view.loadUrl("javascript:$('#factors').val('" + jsString(factors) + "')");            //评估因素
                view.loadUrl("javascript:$('#logId').val('" + jsString(logId) + "')");                //评估记录
                view.loadUrl("javascript:$('#evalResult').val('" + jsString(evalResult) + "')");      //评估价
                view.loadUrl("javascript:activeCondition('" + jsString(condition) + "')");           //评估车辆车况

                super.onPageFinished(view, url);
            }
        });

        //打开html
        pageUrl = "price_feedback.html";
        loadPage(pageUrl, false);
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == ',') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
