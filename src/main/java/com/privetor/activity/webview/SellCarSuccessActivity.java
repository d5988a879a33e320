/*
 * Shows the sell-car success page and acts on its buttons, which report their label through the
 * sellSuccessJS bridge: each label triggers tracking plus a jump to the car list, the floor-price
 * page, the new car price screen or a swap link. While alive the activity is subscribed on
 * EventBus, so a FINISH_SELL_CAR post, such as the one from CalculatorOrLowestPriceActivity's
 * backSellRoot, closes it as well.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.R;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.data.DataLoader;
import com.privetor.util.EventTracker;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import app.event.Event;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SellCarSuccessActivity extends WebViewActivity {

    private String pageTitle;
    /**
     * City extra, saved under the CarFragmentCity key before the used car list is opened.
     */
    private String city;
    private boolean resultHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setPageTitle("提交成功");
        city = getIntent().getStringExtra("city");
        initWebView();
        loadedUrl = getIntent().getStringExtra("success_url");
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        webView.addJavascriptInterface(new ButtonClickBridge(), "sellSuccessJS");

        // loadedUrl comes from the success_url extra and is loaded only when it starts with http.
        if (loadedUrl.startsWith("http")) {
            webView.loadUrl(loadedUrl);
        }
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(SellCarSuccessActivity.this)) {
            EventBus.getDefault().register(SellCarSuccessActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(SellCarSuccessActivity.this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event.EventType eventType) {
        // Other event types posted on the bus are ignored here.
        if (eventType == Event.EventType.FINISH_SELL_CAR) {
            finish();
        }
    }

    class ButtonClickBridge {

        @JavascriptInterface
        public void onButtonClick(String from) {
            // Labels must match the page's button text exactly; an unknown label does nothing.
            switch (from) {
                case "淘二手车":
                    EventTracker.getInstance().trackSellCarToTaoche("卖车申请成功提示页（淘二手车）");
                    dataLoader.saveCity("CarFragmentCity", city);
                    startActivity(new Intent(SellCarSuccessActivity.this, NaviActivity.class).putExtra("showFragment", "carFragment"));
                    break;
                case "底价买新车":
                    EventTracker.getInstance().trackNewCarBottomPrice("卖车成功页");
                    // The floor-price page opens in CalculatorOrLowestPriceActivity, whose
                    // backSellRoot bridge can later close this screen through FINISH_SELL_CAR.
                    String url = DataLoader.getServerRootURL(true) + "buy_car/floor_price_buy_car";
                    startActivity(new Intent(SellCarSuccessActivity.this, CalculatorOrLowestPriceActivity.class)
                            .putExtra("url", url)
                            .putExtra("title", "底价买新车"));
                    break;
                case "新车底价":
                    EventTracker.getInstance().trackNewCarPriceHome("卖车完成页面");
                    Intent intent = new Intent(SellCarSuccessActivity.this, NewCarPriceActivity.class);
                    startActivity(intent);
                    break;
                case "完成":
                    finish();
                    break;
            }
        }

        @JavascriptInterface
        public void onButtonClick(String from, String buttonLink) {
            // Only the swap button uses buttonLink, opening it in SimpleWebViewActivity; every
            // other label falls back to the one-argument handler and the link is dropped.
            switch (from) {
                case "申请置换新车":
                    startActivity(new Intent(SellCarSuccessActivity.this, SimpleWebViewActivity.class).putExtra("url", buttonLink));
                    break;
                default:
                    onButtonClick(from);
                    break;
            }
        }
    }
}
