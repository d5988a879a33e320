/*
 * Routes link loads in the ad web view: http and https URLs load in place, while any other scheme
 * goes to an external app through an ACTION_VIEW intent, at most once per activity.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

class AdWebViewClient extends WebViewActivity.PageWebViewClient {
    final AdWebviewActivity adActivity;

    AdWebViewClient(AdWebviewActivity adActivity) {
        // PageWebViewClient is an inner class of WebViewActivity, so the qualified super call
        // binds this client to the ad activity.
        adActivity.super();
        this.adActivity = adActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (adActivity.isNonWebUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (AdWebviewActivity.isIntentResolvable(adActivity.getApplicationContext(), intent) && adActivity.canOpenExternal) {
                adActivity.canOpenExternal = false;
                try {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
            // Returning true for every non-web URL keeps the WebView from loading it, whether or
            // not an app opened it.
            return true;
        } else {
            return false;
        }
    }
}
