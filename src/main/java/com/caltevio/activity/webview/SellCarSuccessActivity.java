/*
 * Shows the page that follows a submitted sell-car request and turns its button taps into app
 * navigation. onCreate loads the success_url extra the same way as the coupon screens, exposes the
 * sellSuccessJS bridge and registers on EventBus. A FINISH_SELL_CAR event closes the screen, and
 * onDestroy unregisters. The bridge maps button titles to screens and passes the city extra on to
 * the used-car list.
 */
package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.caltevio.activity.NaviActivity;
import com.caltevio.activity.NewCarPriceActivity;
import com.caltevio.activity.R;
import com.caltevio.component.ProgressWebChromeClient;
import com.caltevio.data.DataLoader;
import com.caltevio.event.AppEvent;
import com.caltevio.util.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SellCarSuccessActivity extends BaseWebViewActivity {

    private boolean sellFinished;
    /**
     * Taken from the city extra; used only when the used-car button saves it as the car list's
     * city.
     */
    private String city;
    private String sellTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("提交成功");

        city = getIntent().getStringExtra("city");

        initWebView();
        pageUrl = getIntent().getStringExtra("success_url");
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        webView.addJavascriptInterface(new SellSuccessBridge(), "sellSuccessJS");
        if (pageUrl.startsWith("http")) {
            webView.loadUrl(pageUrl);
        } else {
            if (pageUrl.contains("?")) {
                pageUrl = pageUrl.substring(0, pageUrl.indexOf("?"));
            }
            loadPage(pageUrl, false);
        }

        // The isRegistered check stops a second register call, which EventBus rejects with an
        // exception, when this instance is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(AppEvent.EventType flag) {
        if (flag == AppEvent.EventType.FINISH_SELL_CAR) {
            finish();
        }
    }

    class SellSuccessBridge {

        @JavascriptInterface
        public void onButtonClick(String buttonTitle, String url) {
            switch (buttonTitle) {
                case "申请置换新车":
                    startActivity(new Intent(SellCarSuccessActivity.this, SimpleWebViewActivity.class)
                            .putExtra("url", url));
                    break;
                default:
                    onButtonClick(buttonTitle);
                    break;
            }

        }

        @JavascriptInterface
        public void onButtonClick(String buttonTitle) {
            // Matches exact button titles; an unknown title does nothing.
            switch (buttonTitle) {
                case "完成":
                    finish();
                    break;
                case "底价买新车":
                    // to 底价买新车
                    Analytics.getInstance().trackLowestPriceBuyCar("卖车成功页");
                    // The floor-price URL is built from the current server plus a fixed path and
                    // is passed along with a fixed title.
                    String lowestPriceUrl = DataLoader.getServerURL() + "/api/lib/buy_car/floor_price_buy_car";
                    startActivity(new Intent(SellCarSuccessActivity.this, CalculatorOrLowestPriceActivity.class)
                            .putExtra("url", lowestPriceUrl).putExtra("title", "底价买新车"));
                    break;
                case "新车底价":
                    Analytics.getInstance().trackNewCarPrice("卖车完成页面");
                    Intent intent = new Intent(SellCarSuccessActivity.this, NewCarPriceActivity.class);
                    startActivity(intent);
                    break;
                case "淘二手车":
                    Analytics.getInstance().trackBuyUsedCar("卖车申请成功提示页（淘二手车）");
                    // The city is saved under CarFragmentCity before NaviActivity starts, so it is
                    // already stored when the car list is requested through showFragment
                    // carFragment.
                    preferences.saveCity("CarFragmentCity", city);
                    // update city
                    Intent intent1 = new Intent(SellCarSuccessActivity.this, NaviActivity.class);
                    intent1.putExtra("showFragment", "carFragment");
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
