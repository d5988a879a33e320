/*
 * Cordova plugin that gives page script the signed-in phone number and a device id, the user's
 * city, fixed app details, a login flow, and saving an image to the gallery. initialize caches the
 * stored username and the device id. For the direct cases, execute fills one JSONObject and
 * resolves with it, while showLoginWindow and saveImageToLocal resolve later. Login starts an
 * activity with request code 1000 and keeps the callback in loginCallback until onActivityResult
 * answers it. Image saving runs on Cordova's thread pool and drives a loading dialog through
 * SaveImageHandler messages.
 */
package com.caltevio.cdvplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.ralrevel.toc.helper.LoginHelper;
import com.privetor.component.LoadingDialog;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.util.ImageUtil;
import com.privetor.util.AppUtils;
import com.privetor.util.ToastUtils;

import java.lang.ref.WeakReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户信息
 *
 */
public class CDVUserServicePlugin extends CordovaPlugin {

    /**
     * Message codes for SaveImageHandler: start shows the loading dialog, failed and done both
     * close it, and done also shows a toast.
     */
    private static final int MSG_SAVE_START = 1;
    private static final int MSG_SAVE_DONE  = 2;
    private static final int MSG_SAVE_FAILED = 3;

    private DataLoader          dataLoader;
    private CallbackContext    loginCallback;
    /**
     * Read in initialize and read again only after a successful login, so a login or logout made
     * elsewhere is not seen until then.
     */
    private String              userTel;
    private String              deviceId;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Activity app = cordova.getActivity();
        dataLoader = DataLoader.getInstance(app);
        userTel = dataLoader.load(app, "username", "");
        deviceId = AppUtils.getInfoByType(2, app);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
                                                                                                throws JSONException {
        boolean isValidAction = true;
        final Activity activity = cordova.getActivity();

        JSONObject object = new JSONObject();
        switch (action) {
            case "getUserInfo":
                // An empty stored username rejects with "failed"; otherwise tel and device_id are
                // sent in the success call after the switch.
                if (AppUtils.isNotEmpty(userTel)) {
                    object.put("tel", userTel);
                    object.put("device_id", deviceId);
                } else {
                    callbackContext.error("failed");
                    return false;
                }
                break;
            case "showLoginWindow":
                // If the user is already signed in, this answers like getUserInfo. Otherwise the
                // callback is kept and answered from onActivityResult, which is why this branch
                // returns true without resolving.
                if (AppUtils.isNotEmpty(userTel)) {
                    object.put("tel", userTel);
                    object.put("device_id", deviceId);
                } else {
                    loginCallback = callbackContext;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = LoginHelper.INSTANCE.buildLoginIntent(activity);
                            // Passing this plugin routes the result to its own onActivityResult,
                            // where request code 1000 selects the login branch.
                            cordova.startActivityForResult(CDVUserServicePlugin.this, intent, 1000);
                        }
                    });
                    return true;
                }
                break;
            case "saveImageToLocal":
                // 保存图片
                final SaveImageHandler handler = new SaveImageHandler(activity);
                // The dialog is shown before the background work starts, and the later done or
                // failed message closes it.
                handler.sendEmptyMessage(MSG_SAVE_START);
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = ImageUtil.loadBitmap(args.getString(0));
                            // insertImage returns the new item's URI as a string for the scan
                            // broadcast. A null result makes Uri.parse throw, which sends the work
                            // to the failure branch.
                            String pathname = MediaStore.Images.Media.insertImage(
                                activity.getContentResolver(), bitmap, "che300 saved pic",
                                "One pic saved by che300 app");
                            //调用系统刷新相册
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(pathname));
                            activity.sendBroadcast(intent);
                            // Any exception from loading, inserting or broadcasting lands in the
                            // catch block, which closes the dialog and rejects with "failed".
                            handler.sendEmptyMessage(MSG_SAVE_DONE);
                            callbackContext.success();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_SAVE_FAILED);
                            callbackContext.error("failed");
                        }
                    }
                });
                return true;
            case "getUserLocation":
                // The stored initial city name is mapped to a city id, that id to a province id,
                // and all three are returned together.
                String city  = dataLoader.getInitCity();
                if (!AppUtils.isNotEmpty(city)) {
                    callbackContext.error("failed");
                    return false;
                }
                int cityID = Data.getCityID(city);
                object.put("city_id", cityID);
                object.put("city_name", city);
                object.put("prov_id", Data.getCityProvinceID(cityID));
                break;
            case "getAppEnvironment":
                object.put("app_type", "android_evaluate");
                // Fixed values, not read from the installed package.
                object.put("app_version", "2.8.3");
                break;
            default:
                isValidAction = false;
        }
        if (isValidAction) {
            callbackContext.success(object);
        }
        return isValidAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 is handled. A login that ends without RESULT_OK rejects the kept
        // callback.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 1000 && loginCallback != null) {
                loginCallback.error("failed");
            }
        } else {
            switch (requestCode) {
                case 1000:
                    // Reloads the stored username, so userTel reflects the login result for later
                    // calls as well.
                    userTel = dataLoader.load(cordova.getActivity(), "username", "");
                    JSONObject callbackResult = new JSONObject();
                    try {
                        callbackResult.put("tel", userTel);
                        callbackResult.put("device_id", deviceId);
                        loginCallback.success(callbackResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    private static class SaveImageHandler extends Handler {
        private WeakReference<Activity> activityRef;
        private LoadingDialog progressDialog;
        public SaveImageHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped, so no
            // dialog touches a closed window.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_SAVE_START:
                    progressDialog = new LoadingDialog(activity);
                    progressDialog.setMessage("正在保存图片");
                    progressDialog.showDialog();
                    break;
                case MSG_SAVE_FAILED:
                    // Dismissal relies on MSG_SAVE_START having created progressDialog first,
                    // which the send order in saveImageToLocal provides.
                    progressDialog.dismissDialog();
                    break;
                case MSG_SAVE_DONE:
                    progressDialog.dismissDialog();
                    ToastUtils.showMessage(activity, "保存成功");
                default:
                    break;
            }
        }
    }
}
