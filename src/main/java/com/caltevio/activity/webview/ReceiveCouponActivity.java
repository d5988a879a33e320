/*
 * Shows a coupon campaign page and claims the coupon when the page asks for it. The page calls the
 * getCouponJS bridge with a success URL and an activity id. The bridge stores both and then either
 * claims at once or starts login; a successful login comes back through onActivityResult to the
 * same requestCoupon call. A successful claim opens ReceiveCouponSuccessActivity with the stored
 * URL plus the user's phone.
 */
package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.caltevio.activity.R;
import app.network.ApiClient;
import com.privetor.application.BaseApplication;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.data.MyCouponBean;
import com.privetor.data.JsonObjectInfo;
import app.net.HttpClient;
import com.privetor.util.Analytics;
import com.ralrevel.toc.application.AppIdentity;
import com.privetor.activity.webview.WebViewActivity;

public class ReceiveCouponActivity extends WebViewActivity {

    /**
     * Request code that onActivityResult matches after login; any other code is ignored.
     */
    private static final int REQUEST_LOGIN = 0x01;

    /**
     * Written by the bridge before any claim, so requestCoupon and its callback use the values
     * from the most recent login call.
     */
    private String activityId;
    private String successBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("活动详情");

        initWebView();
        pageUrl = getIntent().getStringExtra("success_url");

        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));

        webView.addJavascriptInterface(new LoginBridge(), "getCouponJS");
        webView.setWebViewClient(new PageWebViewClient() {});

        // An absolute http(s) URL is loaded directly. Any other value is treated as a page name:
        // its query string is cut off and it goes to loadPage, so coupon.html?id=5 loads as
        // coupon.html.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed login returns here without claiming.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOGIN:
                Analytics.getInstance().trackLogin("领取优惠券");
                requestCoupon();
                break;
            default:
                break;
        }
    }

    // 领取优惠券
    private void requestCoupon() {
        // Sends the device id, the stored username as tel, the activity id from the bridge and a
        // fixed app type; the callback receives the reply as JsonObjectInfo of MyCouponBean.
        HttpClient.with(this)
                .param("device_token", AppIdentity.deviceId())
                .param("tel", dataLoader.load(this, "username", ""))
                .param("activity_id", activityId)
                .param("app_type", "android_evaluate")
                .baseUrl(ApiClient.getServer(ApiClient.DEFAULT))
                .path("api/lib/Coupon_activity/receive_coupon")
                .execute(new HttpClient.HttpCallback<JsonObjectInfo<MyCouponBean>>() {

                    @Override
                    public void onSuccess(JsonObjectInfo<MyCouponBean> response) throws Exception {
                        handleReceiveResult(response);
                    }

                    public void handleReceiveResult(JsonObjectInfo<MyCouponBean> responseResult) {
                        // Only code 1 counts as success, and any other code is tracked as a
                        // failure with no message to the user. On success, &tel= and the username
                        // are appended to successBaseUrl, so that URL is expected to already carry
                        // a query string.
                        if (responseResult.getCode() == 1) {
                            // 领取成功
                            ReceiveCouponActivity.this.startActivity(new Intent(ReceiveCouponActivity.this,
                                    ReceiveCouponSuccessActivity.class)
                                    .putExtra("success_url", successBaseUrl + "&tel="
                                            + dataLoader.load(ReceiveCouponActivity.this, "username", "")));
                            ReceiveCouponActivity.this.showToast("您已领取成功");
                            Analytics.getInstance().trackReceiveCoupon("成功");
                        } else {
                            // 领取失败
                            Analytics.getInstance().trackReceiveCoupon("失败");
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        super.onFailed(error);
                        showToast("网络开小差了，请您检查网络！");
                    }
                });
    }

    class LoginBridge {
        @JavascriptInterface
        public void login(String url, String activityId) {
            // Called from page script. It sets the fields that requestCoupon reads, then chooses
            // between an immediate claim and a login round trip.
            ReceiveCouponActivity.this.activityId = activityId;
            successBaseUrl = url;
            if (isLoggedIn()) {
                requestCoupon();
            } else {
                loginForResult(REQUEST_LOGIN);
            }
        }
    }
}
