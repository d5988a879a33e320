/*
 * Cordova plugin with one action, forward. On the UI thread it opens a new CordovaWebViewActivity
 * with the first argument as the "url" extra, then resolves the callback after startActivity
 * returns. Any other action returns false, so Cordova reports it as an invalid action.
 */
package com.caltevio.cdvplugin;

import android.app.Activity;
import android.content.Intent;

import com.caltevio.activity.CordovaWebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 路由类
 *
*/
public class CDVNavigationServicePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
                                                                                                 throws JSONException {
        boolean isValidAction = true;
        final String url = args.optString(0);
        final Activity activity = cordova.getActivity();
        switch (action) {
            case "forward":
                // The work is posted, so execute returns true before the new screen is started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, CordovaWebViewActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                        callbackContext.success();
                    }
                });
                break;
            default:
                isValidAction = false;
        }
        return isValidAction;
    }
}
