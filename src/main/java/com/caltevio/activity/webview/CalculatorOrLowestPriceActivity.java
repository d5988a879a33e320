/*
 * A web screen whose URL and title come from intent extras. The page talks back through three
 * JavaScript bridges. One reports that the page has loaded, which hides the loading layout and
 * changes back handling. One broadcasts a finish event and closes the screen. One opens another
 * instance of this screen. The shared finished flag decides whether back is handled by the page or
 * closes the activity.
 */
package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.caltevio.activity.R;
import com.caltevio.event.AppEvents;
import com.caltevio.util.StringUtils;

public class CalculatorOrLowestPriceActivity extends BaseWebViewActivity {

    private RelativeLayout loadingLayout;
    /**
     * Set by the page through the isFinished bridge and read in onBackPressed.
     */
    private boolean finished = false;//标记页面生命周期走完

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadingLayout = (RelativeLayout) findViewById(R.id.item_layout);

        Intent t = getIntent();

        setTitleText(t.getStringExtra("title"));
        this.url = t.getStringExtra("url");
        initWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // JavaScript reaches these as isFinished.finished(), backToSellRoot.backSellRoot() and
        // openNewWebview.openSelf(url, title).
        webView.addJavascriptInterface(new PageFinishedBridge(), "isFinished");
        webView.addJavascriptInterface(new SellRootBridge(), "backToSellRoot");
        webView.addJavascriptInterface(new WebviewOpenerBridge(), "openNewWebview");
        webView.setWebViewClient(new BaseWebViewClient());
        // Only a resolved URL starting with "http" is loaded. Otherwise the WebView stays empty
        // and the loading layout is never hidden.
        this.url = StringUtils.resolveUrl(url);
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        }
    }

    /**
     * 计算返回时
     */
    @Override
    public void onBackPressed() {
        // Once the page has reported it is finished, back calls the page's setCurrScreen instead
        // of closing; before that, back closes the screen.
        if (finished) {
            webView.loadUrl("javascript:setCurrScreen()");
        } else {
            finish();
        }
    }

    /**
     * 向页面暴露的方法接口
     */
    class PageFinishedBridge {

        @JavascriptInterface
        public void finished() {
            finished = true;
            // Bridge methods run on a WebView background thread, so the view change is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * 退出至卖车首页
     */
    class SellRootBridge {
        @JavascriptInterface
        public void backSellRoot() {
            AppEvents.EventType event = AppEvents.EventType.FINISH_SELL_CAR;
            // FINISH_SELL_CAR goes to the default EventBus so other subscribed screens can close.
            // This one finishes 500 ms later.
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500L);

        }
    }

    /**
     * 自身重新打开一个webview
     */
    class WebviewOpenerBridge {
        @JavascriptInterface
        public void openSelf(String url, String title) {
            // Stacks a new instance on top; the current screen stays below it.
            startActivity(new Intent(CalculatorOrLowestPriceActivity.this, CalculatorOrLowestPriceActivity.class)
                    .putExtra("url", url)
                    .putExtra("title", title));
        }
    }


}
