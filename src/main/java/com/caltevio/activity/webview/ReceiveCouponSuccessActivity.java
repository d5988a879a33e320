/*
 * Shows the page reached after a coupon is claimed and lets it send the user on into the app. The
 * URL comes from the success_url extra and is loaded the same way as in ReceiveCouponActivity. Two
 * bridges, jumpToBusiness and jumpToMyCoupon, open the evaluation tab, the maintenance query or
 * the coupon list, and each onResume asks the page to reload its data.
 */
package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.privetor.activity.MyCouponActivity;
import com.privetor.activity.NaviActivity;
import com.caltevio.activity.R;
import com.privetor.component.ProgressWebChromeClient;
import app.event.Event;
import com.caltevio.fragment.FragmentFlags;
import com.privetor.util.Analytics;

import org.greenrobot.eventbus.EventBus;
import com.privetor.activity.webview.WebViewActivity;
import com.privetor.util.EventTracker;

public class ReceiveCouponSuccessActivity extends WebViewActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("活动详情");

        initWebView();
        pageUrl = getIntent().getStringExtra("success_url");

        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));

        webView.addJavascriptInterface(new BusinessBridge(), "jumpToBusiness");

        webView.addJavascriptInterface(new MyCouponBridge(), "jumpToMyCoupon");

        webView.setWebViewClient(new PageWebViewClient() {});

        if (pageUrl.startsWith("http")) {
            webView.loadUrl(pageUrl);
        } else {
            if (pageUrl.contains("?")) {
                pageUrl = pageUrl.substring(0, pageUrl.indexOf("?"));
            }
            loadPage(pageUrl, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after the coupon list opened by
        // MyCouponBridge, so the page can show fresh data.
        webView.loadUrl("javascript:getNewData()");
    }

    class MyCouponBridge {
        @JavascriptInterface
        public void onButtonClick() {
            startActivity(new Intent(ReceiveCouponSuccessActivity.this, MyCouponActivity.class));
        }
    }

    class BusinessBridge {
        @JavascriptInterface
        public void onCouponClick(String businessType) {
            // Business type 2 leads to evaluation and 3 to the maintenance query; any other value
            // does nothing.
            switch (businessType) {
                case "2":
                    // The flag is set and the event is posted as sticky before NaviActivity
                    // starts, so a subscriber that registers after the launch still receives
                    // JUMP_TO_ASSESS.
                    FragmentFlags.jumpToAssess = true;
                    EventBus.getDefault().postSticky(Event.EventType.JUMP_TO_ASSESS);
                    startActivity(new Intent(ReceiveCouponSuccessActivity.this, NaviActivity.class));
                    break;
                case "3":  // 保养
                    EventTracker.getInstance().trackMaintenanceQuery("大礼包领取页");
                    startActivity(new Intent(ReceiveCouponSuccessActivity.this, MaintenanceQueryActivity.class));
                    break;
                default:
                    break;
            }
        }
    }
}
