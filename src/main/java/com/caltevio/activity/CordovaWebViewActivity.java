/*
 * Displays the page named by the url extra in a Cordova web view backed by the layout's
 * SystemWebView, with a fixed title and a reload hint for network errors. super.init() calls
 * makeWebView and createViews, so webView and webViewEngine are set only after that call, and the
 * chrome client and download listener must be attached after it. Downloads are handed to another
 * app through an ACTION_VIEW intent. Reloading after an error loads about:blank and then the url,
 * and the next finished non-blank page clears the history. Analytics page timing is keyed by the
 * same url.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevio.component.NetHintView;
import com.privetor.util.AppManager;
import com.privetor.util.AppUtils;
import com.privetor.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWebViewActivity extends CordovaActivity {

    private NetHintView netHintView;
    private String url;
    /**
     * True between a click on the reload button and the next page finish that is not about:blank.
     */
    private boolean needsHistoryClear;
    private SystemWebView webView;
    private SystemWebViewEngine webViewEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        setContentView(R.layout.cordova_wv);
        // Must come after setContentView, because makeWebView looks up the cdvwv view in this
        // layout.
        super.init();

        setTitleText("福利详情");

        // The title stays fixed as 福利详情 even when the page reports its own title.
        webView.setWebChromeClient(new SystemWebChromeClient(webViewEngine) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText("福利详情");
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                ToastUtils.showMessage(CordovaWebViewActivity.this, "请使用浏览器下载");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ImageButton back = (ImageButton) this.findViewById(R.id.button_left);
        back.setImageResource(R.drawable.left_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        netHintView = (NetHintView) findViewById(R.id.nh_nethint);
        netHintView.setBadReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netHintView.showLoading();
                // Loading about:blank first replaces the error page; the flag then makes onMessage
                // clear the history once the real url finishes, dropping the failed load and the
                // blank page.
                needsHistoryClear = true;
                loadUrl("about:blank");
                loadUrl(url);
            }
        });
        // The url is read after the listeners are set; an empty url closes the activity with a
        // toast before anything loads.
        url = getIntent().getStringExtra("url");
        if (!AppUtils.isNotEmpty(url)) {
            Toast.makeText(this, "URL为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadUrl(url);
    }

    @Override
    protected CordovaWebView makeWebView() {
        webView = (SystemWebView) findViewById(R.id.cdvwv);
        webViewEngine = new SystemWebViewEngine(webView);
        return new CordovaWebViewImpl(webViewEngine);
    }

    /**
     * The view hierarchy already comes from setContentView, so this only gives the Cordova view
     * touch focus instead of building a layout.
     */
    @Override
    protected void createViews() {
        appView.getView().requestFocusFromTouch();
    }


    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
        netHintView.setVisibility(View.GONE);
        // Only a failure of the main url shows the bad-network view; failures reported for any
        // other URL just hide the hint.
        if (failingUrl.equals(url)) {
            netHintView.showBadNetwork();
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        super.onMessage(id, data);
        switch (id) {
            case "onPageFinished":
                String url = (String) data;
                if (needsHistoryClear && !url.equals("about:blank")) {
                    appView.clearHistory();
                    needsHistoryClear = false;
                }
                netHintView.setVisibility(View.GONE);
                break;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Detaches the web view from its parent before destroying it. super.onDestroy is wrapped
        // so that an exception there still lets the activity be removed from AppManager.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup)
                ((ViewGroup) webView.getParent()).removeView(webView);

            webView.destroy();
            webView = null;
            this.cordovaInterface = null;
        }

        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppManager.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(url);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(url);
        MobclickAgent.onResume(this);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public View getTitleBar() {
        return findViewById(R.id.ll_title);
    }

}
