/*
 * A base screen that hosts a WebView loading either server pages or pages from the app's "html"
 * folder, wired to two JavaScript bridges: ShareSettingBridge as "shareSetting" and
 * BaseJavascriptBridge as "baseJavascript". At each page start an injected script lets the page
 * register share settings. These fill the share fields and, once a URL is present, show the share
 * button through the handler. The right title button then dials a number, shares an image or
 * shares a link, and ShareUtils outcomes go back to the page through a named JavaScript callback.
 * Subclasses must call setContentView before initWebView, and initWebView before onStart, which
 * calls into the page.
 */
package com.privetor.activity.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.privetor.activity.GetCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.R;
import com.caltevio.component.NetHintView;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.util.AppUtils;
import com.privetor.data.DataLoader;
import com.privetor.util.FileUtil;
import com.privetor.util.EventTracker;
import com.privetor.util.ImageUtil;
import com.privetor.util.share.ShareUtils;
import com.ralrevel.toc.helper.AppPrefs;
import com.branerio.permission.PermissionRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;

import analytics.Track;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewActivity extends NoFragmentActivity {
    /**
     * The only message code the handler acts on.
     */
    private static final int MSG_SHOW_SHARE = 1;
    /**
     * Set by initWebView and cleared in onDestroy; lifecycle and click code reads it without a
     * null check.
     */
    protected WebView webView;
    /**
     * The last page opened through loadPage. Reload fetches it again, and onReceivedError compares
     * against it to decide whether the failure was this page's.
     */
    protected String loadedUrl;
    /** The page a caltevio screen opens: a URL, or the name of a page in the html folder. */
    protected String url;
    protected String pageUrl;
    protected ProgressBar progressBar;
    protected NetHintView netHintView;
    private ImageButton rightButton;
    private String callNumber;
    private String shareEvent;
    private String shareKey;
    private String shareValue;
    /**
     * Built on the main thread with the activity, so messages from checkSharable, which runs on
     * the JavaScript thread, reach the views on the main thread. Messages that arrive after the
     * activity starts finishing are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (msg.what == MSG_SHOW_SHARE) {
                rightButton.setImageResource(R.drawable.share_h);
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The share fields start as empty strings, so hasShareUrl is false until a page registers a
     * URL.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareImgUrl = "";
    private String shareText = "";
    /**
     * The page function to call with the share outcome. Set before each share and cleared after
     * the first result, error or cancel.
     */
    private String shareCallback;
    private String shareImage;
    /**
     * Set by the reload button so the next real page load wipes history, leaving back navigation
     * nothing from before the reload.
     */
    private boolean clearHistoryOnLoad;
    @Nullable
    private ShareUtils.ToastShareListener shareListener;
    /**
     * Defines Che300JSBridge.shareSettingRegister, which turns the page's object into JSON and
     * passes it to ShareSettingBridge.checkSharable.
     */
    public static final String JS_BRIDGE_SCRIPT = "var Che300JSBridge={shareSettingRegister:function(a){window.shareSetting.checkSharable(JSON.stringify(a))}};";

    /**
     * Uses the screen title, except on series pages under "util/series/koubei", which get a fixed
     * title.
     */
    private String getPageTitle() {
        String pageTitle = getTitleText();
        if (loadedUrl != null && loadedUrl.contains("util/series/koubei")) {
            pageTitle = "车系口碑";
        }
        return pageTitle;
    }

    /**
     * Builds the listener once and reuses it, so all shares read the current field values. Success
     * calls the page callback with true; error or cancel call it with false. The callback is then
     * cleared, so a later share made without one never calls a stale function. onStart tracks the
     * share only when event, key and value are all non-empty.
     */
    @NotNull
    private ShareUtils.ToastShareListener getShareListener() {
        if (shareListener != null) {
            return shareListener;
        }
        return shareListener = new ShareUtils.ToastShareListener(WebViewActivity.this) {
            @Override
            public void onStart(SHARE_MEDIA media) {
                super.onStart(media);
                if (!AppUtils.isNullOrEmpty(shareEvent) && !AppUtils.isNullOrEmpty(shareKey) && !AppUtils.isNullOrEmpty(shareValue)) {
                    EventTracker.trackSimpleEvent(shareEvent, shareKey, shareValue);
                }
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                super.onResult(media);
                if (!AppUtils.isNullOrEmpty(shareCallback)) {
                    webView.loadUrl("javascript:" + shareCallback + "(true)");
                }
                shareCallback = null;
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                super.onError(media, t);
                if (!AppUtils.isNullOrEmpty(shareCallback)) {
                    webView.loadUrl("javascript:" + shareCallback + "(false)");
                }
                shareCallback = null;
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                super.onCancel(media);
                if (!AppUtils.isNullOrEmpty(shareCallback)) {
                    webView.loadUrl("javascript:" + shareCallback + "(false)");
                }
                shareCallback = null;
            }

            // Copying the link only reports the source; the page callback is neither called nor
            // cleared here.
            @Override
            public void onLinkCopied(String shareUrl) {
                reportShareSource(shareUrl);
            }
        };
    }

    /**
     * Maps the stored report source code to a label. Any other code falls back to a substring
     * match on the copied link, so "…/insuranceReport?id=1" gets the collision-record label. When
     * nothing matches, no event is logged.
     */
    private void reportShareSource(String shareUrl) {
        String source = null;
        int reportSource = AppPrefs.getReportSource();
        switch (reportSource) {
            case 1003:
                source = "综合车况报告页面";
                break;
            case 1001:
                source = "维修保养报告页面";
                break;
            case 1002:
                source = "碰撞记录报告页面";
                break;
            default:
                // Unknown report type: derive the source from the shared link
                if (shareUrl.contains("maintenanceReport")) {
                    source = "维修保养报告页面";
                } else if (shareUrl.contains("insuranceReport")) {
                    source = "碰撞记录报告页面";
                } else if (shareUrl.contains("comprehensiveReport")) {
                    source = "综合车况报告页面";
                }
                break;
        }
        if (!TextUtils.isEmpty(source)) {
            Track track = new Track();
            track.addParam("来源", source).logEvent("点击复制链接按钮");
        }
    }

    protected boolean hasShareUrl() {
        return AppUtils.isNotEmpty(shareUrl);
    }

    /**
     * Opens a page: with remote, the page is a URL on the server; otherwise it names one of the
     * HTML pages kept in the app's "html" folder.
     */
    protected void loadPage(String page, boolean remote) {
        loadedUrl = remote ? DataLoader.getServerURL() + "/" + page
                : "file://" + FileUtil.getFile("html").getPath() + "/" + page;
        webView.loadUrl(loadedUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(com.caltevio.activity.R.id.progressBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new ShareSettingBridge(), "shareSetting");
        webView.addJavascriptInterface(new BaseJavascriptBridge(this), "baseJavascript");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initTitleButtons() {
        ImageButton leftBtn = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        leftBtn.setOnClickListener(this);
        rightButton = (ImageButton) findViewById(com.caltevio.activity.R.id.icon2);
        // Starts hidden; a share registration or a call number shows it.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(this);
    }

    public void shareImage(final String imgStr, String callback) {
        // The callback is stored before the permission prompt, so the listener can answer the page
        // after the asynchronous grant.
        shareCallback = callback;
        PermissionRequest.with(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request(() -> ShareUtils.shareBitmap(WebViewActivity.this, ImageUtil.decodeBase64(imgStr), getShareListener()));
    }

    /**
     * Sets the button to a call icon and keeps the number and tracking fields for onClick; an
     * empty number only hides the button and keeps the old fields.
     */
    public void showCallButton(String number, String event, String shareKey, String shareValue) {
        if (AppUtils.isNotEmpty(number)) {
            rightButton.setImageResource(R.drawable.my_icon_call);
            rightButton.setVisibility(View.VISIBLE);
            callNumber = number;
            shareEvent = event;
            this.shareKey = shareKey;
            this.shareValue = shareValue;

        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    public void shareLink(String url, String title, String imgUrl, String shareText, String callback) {
        shareCallback = callback;
        ShareUtils.showShareDialogWithLink(WebViewActivity.this, url, title, imgUrl, shareText, getShareListener());
    }

    /**
     * Public so the bridge can call page functions through "javascript:" URLs.
     */
    public void loadUrl(String s) {
        webView.loadUrl(s);
    }

    @Override
    public void onClick(View v) {
        // The right button tries options in order. It dials only when no share URL is registered
        // and a number is set. Otherwise it shares the registered image, and failing that the
        // link. Reload hides the network hint, flags history clearing and loads loadedUrl again.
        switch (v.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
            case com.caltevio.activity.R.id.icon2:
                if (AppUtils.isNotEmpty(shareUrl) && shareUrl.contains("coupon")) {
                    EventTracker.getInstance().trackCouponShare("感恩回馈大礼包");
                }
                if (AppUtils.isBlank(shareUrl) && !AppUtils.isBlank(callNumber)) {
                    if (!AppUtils.isNullOrEmpty(shareEvent) && !AppUtils.isNullOrEmpty(shareKey) && !AppUtils.isNullOrEmpty(shareValue)) {
                        EventTracker.trackSimpleEvent(shareEvent, shareKey, shareValue);
                    }
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber)));
                } else if (!AppUtils.isBlank(shareImage)) {
                    shareImage(shareImage, shareCallback);
                } else if (!AppUtils.isBlank(shareUrl)) {
                    shareLink(shareUrl, shareTitle, shareImgUrl, shareText, shareCallback);
                }
                break;
            case com.caltevio.activity.R.id.reload:
                netHintView.setVisibility(View.GONE);
                clearHistoryOnLoad = true;
                webView.loadUrl(loadedUrl);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the WebView from its parent before destroying it, then drops the reference so no
        // later call reaches a destroyed view.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup)
                ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the page the screen became visible; runs after super and needs initWebView to have
        // run.
        webView.loadUrl("javascript:AppInterface.doOnStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the page the screen is no longer visible.
        webView.loadUrl("javascript:AppInterface.doOnStop()");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Once the layout is inflated, sets the title bar, binds the title buttons and finds the
        // network hint, whose reload click goes to this activity's onClick.
        super.setContentView(layoutResID);
        setTitleBar("", R.drawable.left_arrow, R.drawable.share_h);
        initTitleButtons();
        netHintView = (NetHintView) findViewById(com.caltevio.activity.R.id.net_hint);
        netHintView.setBadReloadClick(this);
    }

    protected class PageWebViewClient extends WebViewClient {

        /**
         * Handles three URL kinds natively and consumes them by returning true; any other URL
         * returns false, so the WebView loads it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("che300://changeLocation")) {
                Intent intent = new Intent();
                intent.setClass(WebViewActivity.this, GetCityActivity.class);
                startActivityForResult(intent, 6000);
                return true;
            }
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (url.equals("che300://open/native/homepage")) {
                Intent intent = new Intent(WebViewActivity.this,
                        NaviActivity.class);
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebViewActivity", "register js bridge");
            // Injects the bridge script at the start of every load, since each new page starts
            // without it.
            view.loadUrl("javascript:" + JS_BRIDGE_SCRIPT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            //对比URL需要去除端口号
            if (failingUrl.replaceFirst(":\\d{1,5}", "").contains(loadedUrl.replaceFirst(":\\d{1,5}", ""))) {
                netHintView.showBadNetwork();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:AppInterface.initWebViewDidFinishLoad()");
            // Skips "about:blank" so the flag stays set until the real page finishes, and clears
            // only once per reload.
            if (clearHistoryOnLoad && !url.equals("about:blank")) {
                view.clearHistory();
                clearHistoryOnLoad = false;
            }
            Log.i("WebViewActivity", "onPageFinished: ");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error whenever a handler is given.
            if (handler != null) {
                handler.cancel();
            } else {
                super.onReceivedSslError(view, null, error);
            }
        }
    }

    /**
     * Runs on the JavaScript thread. Each call overwrites every share field, and missing fields
     * become "". The button is only ever shown from here, through the handler; an empty URL leaves
     * it as it was.
     */
    private class ShareSettingBridge {
        @JavascriptInterface
        public void checkSharable(String param) {
            Log.d("WebViewActivity", "share json is: " + param);
            try {
                JSONObject jobj = new JSONObject(param);
                shareUrl = jobj.optString("url");
                shareTitle = jobj.optString("title");
                shareImgUrl = jobj.optString("imgUrl");
                shareText = jobj.optString("shareText");
                shareCallback = jobj.optString("callback");
                shareImage = jobj.optString("image");
                shareEvent = jobj.optString("event");
                shareKey = jobj.optString("key");
                shareValue = jobj.optString("value");
                if (hasShareUrl()) {
                    handler.obtainMessage(MSG_SHOW_SHARE).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
