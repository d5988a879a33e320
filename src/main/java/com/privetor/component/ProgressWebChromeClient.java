/*
 * Links WebView page loading to a ProgressBar and asks the user about geolocation requests. The
 * bar also supplies the Context for the permission dialog, so a null bar both turns off the
 * progress display and denies every location request.
 */
package com.privetor.component;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The user decides; with no view to ask in, the request is denied. The choice is not kept.
        if (progressBar == null) {
            callback.invoke(origin, false, false);
            return;
        }
        // Either button or a cancel answers the request through the callback, with the origin
        // shown in the message.
        new AlertDialog.Builder(progressBar.getContext())
                .setMessage((origin == null ? "" : origin) + " 请求获取您的位置信息")
                .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                .show();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            // At 100 the bar is hidden; any lower value shows it again, so a later load displays
            // progress once more.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }
        super.onProgressChanged(view, newProgress);
    }
}
