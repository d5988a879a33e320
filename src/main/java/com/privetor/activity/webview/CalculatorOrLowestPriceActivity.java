/*
 * Hosts an H5 page that drives the screen through three JavaScript bridges: it can open another
 * copy of this activity, end the sell flow by posting FINISH_SELL_CAR and closing, or report that
 * it has finished. Finishing hides the native header and sets pageFinished, which onBackPressed
 * then reads to hand the back key to the page instead of closing.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import app.event.Event;
import com.privetor.activity.R;
import com.privetor.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class CalculatorOrLowestPriceActivity extends WebViewActivity {

    private RelativeLayout headerLayout;
    /**
     * Written from the JavaScript bridge and read in onBackPressed; it never goes back to false.
     */
    private boolean pageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        headerLayout = (RelativeLayout) findViewById(com.caltevio.activity.R.id.header_rl);
        Intent intent = getIntent();
        setPageTitle(intent.getStringExtra("title"));
        loadedUrl = intent.getStringExtra("url");

        initWebView();
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new FinishedBridge(), "isFinished");
        webView.addJavascriptInterface(new BackToSellRootBridge(), "backToSellRoot");
        webView.addJavascriptInterface(new OpenWebviewBridge(), "openNewWebview");
        webView.setWebViewClient(new PageWebViewClient());
        // The URL is loaded only if it starts with http after the prefix is stripped; otherwise
        // the WebView stays blank.
        loadedUrl = AppUtils.stripWebvPrefix(loadedUrl);
        if (loadedUrl.startsWith("http"))
            webView.loadUrl(loadedUrl);
    }

    /**
     * js 方法 openSelf 可以调用到app方法，app 开启一个链接
     */
    class OpenWebviewBridge {
        @JavascriptInterface
        public void openSelf(String url, String title) {
            // Each call stacks a new instance of this activity with the given url and title, so
            // the same bridges are available on that page too.
            startActivity(new Intent(CalculatorOrLowestPriceActivity.this, CalculatorOrLowestPriceActivity.class).putExtra("url", url).putExtra("title", title));
        }
    }

    /**
     * Js 方法 backSellRoot 可以调用到app的方法，app 发送结束卖车事件并结束该页面
     */
    class BackToSellRootBridge {
        @JavascriptInterface
        public void backSellRoot() {
            // Subscribers such as SellCarSuccessActivity finish on this event, and this page
            // itself finishes 500 ms later.
            EventBus.getDefault().post(Event.EventType.FINISH_SELL_CAR);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    /**
     * js 方法 finished 可以调用到app 的方法，app 隐藏 header
     */
    class FinishedBridge {
        @JavascriptInterface
        public void finished() {
            pageFinished = true;
            // Bridge methods are not called on the main thread, so the header change is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * 监听系统back事件，如果 finished 方法调用过，
     * 则调用web页面的 setCurrScreen 方法，由web页面处理；否则关闭页面
     */
    @Override
    public void onBackPressed() {
        if (pageFinished) {
            // After finished() the back key only calls the page's setCurrScreen function and the
            // activity stays open, so leaving then depends on the page, e.g. through backSellRoot.
            webView.loadUrl("javascript:setCurrScreen()");
            return;
        }
        finish();
    }

}
