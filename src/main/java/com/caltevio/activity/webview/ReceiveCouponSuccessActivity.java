package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.caltevio.activity.MaintenanceQueryActivity;
import com.caltevio.activity.MyCouponActivity;
import com.caltevio.activity.NaviActivity;
import com.caltevio.activity.R;
import com.caltevio.component.ProgressWebChromeClient;
import com.caltevio.event.AppEvent;
import com.caltevio.fragment.FragmentFlags;
import com.caltevio.util.Analytics;

import org.greenrobot.eventbus.EventBus;

public class ReceiveCouponSuccessActivity extends BaseWebViewActivity {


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

        webView.setWebViewClient(new BaseWebViewClient());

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
            switch (businessType) {
                case "2":
                    FragmentFlags.jumpToAssess = true;
                    EventBus.getDefault().postSticky(AppEvent.EventType.JUMP_TO_ASSESS);
                    startActivity(new Intent(ReceiveCouponSuccessActivity.this, NaviActivity.class));
                    break;
                case "3":  // 保养
                    Analytics.getInstance().trackMaintenanceQuery("大礼包领取页");
                    startActivity(new Intent(ReceiveCouponSuccessActivity.this, MaintenanceQueryActivity.class));
                    break;
                default:
                    break;
            }
        }
    }
}
