/*
 * Shows an ad page in a WebView with a close button, a title taken from the intent or the page,
 * and downloads handed to another app. Navigation goes through AdWebViewClient, which reads
 * isNonWebUrl and clears canOpenExternal here, so only the first non-http link is sent outside.
 * The back key walks web history before closing.
 */
package com.privetor.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.privetor.component.ProgressWebChromeClient;
import com.privetor.util.AppUtils;
import com.caltevio.activity.R;

public class AdWebviewActivity extends WebViewActivity {

    private ImageButton closeButton;
    /**
     * Stays empty unless the intent supplies a non-empty title, which then overrides any title the
     * page reports.
     */
    private String title = "";
    // 只允许自动跳转一次外部应用
    boolean canOpenExternal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.privetor.activity.R.layout.activity_webview);
        closeButton = (ImageButton) findViewById(R.id.cha);
        closeButton.setImageResource(com.privetor.activity.R.drawable.nav_close);
        closeButton.setOnClickListener(this);
        Intent intent = getIntent();
        loadedUrl = intent.getStringExtra("url");

        if (AppUtils.isNotEmpty(intent.getStringExtra("title"))) {
            title = intent.getStringExtra("title");
        }

        initWebView();
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String titleGot) {
                // Title priority is the intent title, then the page title unless it contains
                // about:blank, then a fixed fallback text.
                if (AppUtils.isNotEmpty(AdWebviewActivity.this.title)) {
                    setTitleText(AdWebviewActivity.this.title);
                } else if (AppUtils.isNotEmpty(titleGot) && !titleGot.contains("about:blank")) {
                    setTitleText(titleGot);
                } else {
                    setTitleText("详情");
                }
                super.onReceivedTitle(view, titleGot);
            }
        });

        // Any download link is opened with an ACTION_VIEW intent and this screen closes; if no app
        // can take it, startActivity throws and an error message is shown instead.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(viewIntent);
                finish();
            } catch (Exception e) {
                showError("未找到系统浏览器下载");
            }
        });

        webView.setWebViewClient(new AdWebViewClient(this));

        if (loadedUrl != null) {
            if (!loadedUrl.startsWith("http")) {
                loadedUrl = "http://" + loadedUrl;
            }
            webView.loadUrl(loadedUrl);
        }
    }

    /**
     * True only when at least one activity matches the intent; a failing package manager query
     * counts as unresolvable.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        boolean b;
        try {
            b = context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (Exception e) {
            return false;
        }
        return !b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button finishes and then still passes the click on to super.onClick, while
            // the back icon returns early so the parent never sees it.
            case R.id.cha:
                finish();
                break;
            case R.id.icon1:
                onBackPressed();
                return;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // Once the user has stepped back in history, the close button is shown so the page can
            // be left in one tap.
            closeButton.setVisibility(View.VISIBLE);
            webView.goBack();
        } else
            finish();
    }

    /**
     * null counts as non-web, so isNonWebUrl(null) is true; only the exact lowercase prefixes
     * http: and https: count as web.
     */
    public boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("http:") || url.startsWith("https:");
    }

    public boolean isNonWebUrl(String url) {
        return !isWebUrl(url);
    }
}
