/*
 * Cordova plugin that turns the hosting web screen's title-bar button into a share button. For
 * registShareService it reads title, url, content and image from the first four arguments. On the
 * UI thread it sets the share icon and a click listener that records an analytics event and calls
 * the share helper with those values. The callback resolves once the button is set up.
 */
package com.caltevio.cdvplugin;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.caltevio.activity.CordovaWebViewActivity;
import com.caltevio.activity.R;
import com.privetor.util.Analytics;
import com.example.umengsocial.UmengShareHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 第三方分享
 *
*/
public class CDVSocialSharePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
                                                                                                  throws JSONException {
        boolean isValidAction = true;
        final String title = args.optString(0);
        final String url = args.optString(1);
        final String content = args.optString(2);
        final String image = args.optString(3);

        final Activity activity = cordova.getActivity();

        switch (action) {
            case "registShareService":
                // When the host is not a CordovaWebViewActivity nothing happens and the callback
                // is never resolved, although execute still returns true.
                if (activity instanceof CordovaWebViewActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageButton titleBar = (ImageButton) ((CordovaWebViewActivity) cordova.getActivity())
                                .getTitleBar();
                            titleBar.setImageResource(R.drawable.share_h);
                            // Each registration replaces the previous listener, so a tap shares
                            // the values from the last call.
                            titleBar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Analytics.getInstance().trackEvent("车友福利");
                                    UmengShareHelper.share(activity, url, title, image, content);
                                }
                            });
                            callbackContext.success();
                        }
                    });
                }
                break;
            default:
                isValidAction = false;
        }
        return isValidAction;
    }
}
