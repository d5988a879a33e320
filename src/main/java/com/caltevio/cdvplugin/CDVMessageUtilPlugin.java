/*
 * Cordova plugin that lets page script show an alert dialog or a toast, copy text to the
 * clipboard, set the host screen's title, or open a native action sheet, taking the message from
 * the first argument. UI work is posted to the activity's UI thread, so execute returns at once
 * and the JavaScript callback is resolved later. Alert dismissal and action-sheet results come
 * back as CallbackHandler messages. what 15 resolves with success; what 16 closes the popup and
 * then either resolves with the picked value or rejects with "cancelled" when obj is null. Unknown
 * actions return false.
 */
package com.caltevio.cdvplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import com.caltevio.activity.CordovaWebViewActivity;
import com.privetor.util.DialogBuilder;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息弹窗，操作提示，复制文本，原生滚轮弹窗
 *
 */
public class CDVMessageUtilPlugin extends CordovaPlugin {

    /**
     * Set by the actionSheet path and dismissed by CallbackHandler on message 16, so a sheet must
     * have been shown through this plugin before that message is handled.
     */
    private PopupWindow    popupWindow;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
                                                                                                      throws JSONException {
        boolean isValidAction = true;
        final String message = args.optString(0);
        final Activity activity = cordova.getActivity();
        switch (action) {
            case "alert":
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Dialog dialog = new DialogBuilder(activity).setMessage(message).setTitle("消息").hideCancel()
                                .setSureText("我知道了").create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface paramDialogInterface) {
                                // A new handler posts message 15 on each dismissal, so the
                                // callback resolves only after the dialog closes, whatever closed
                                // it.
                                new CallbackHandler(CDVMessageUtilPlugin.this, callbackContext)
                                .sendEmptyMessage(15);
                            }
                        });
                        dialog.show();
                    }
                });
                break;
            case "toast":
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        ToastUtils.showMessage(activity, message);
                        callbackContext.success();
                    }
                });
                break;
             // Runs on the calling thread without posting to the UI thread and resolves at once;
             // the clip label is always "text".
             case "copyData":
                ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", message));
                callbackContext.success();
                break;
             case "setNavigationTitle":
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        // The coupon-detail title is replaced by a benefit-detail title, and any
                        // other message is used unchanged. The cast assumes the host activity is a
                        // CordovaWebViewActivity.
                        if("优惠券详情".equals(message)){
                            ((CordovaWebViewActivity) activity).setTitleText("福利详情");
                        }else{
                            ((CordovaWebViewActivity) activity).setTitleText(message);
                        }
                        callbackContext.success();
                    }
                });
                break;
             case "actionSheet":
                // Every argument, not only the first, becomes a sheet entry, in argument order.
                final List<String> values = new ArrayList<String>();
                for (int i = 0; i < args.length(); i++) {
                    values.add(args.getString(i));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler passed in is the route by which a pick reaches
                        // handleMessage. The returned window is kept in popupWindow so that route
                        // can close it.
                        popupWindow = UiUtils.showActionSheet(activity, values,
                                                       new CallbackHandler(CDVMessageUtilPlugin.this,
                                                                           callbackContext));
                    }
                });

                break;
            default:
                isValidAction = false;
        }
        return isValidAction;
    }

    /**
     * The weak reference keeps a pending message from holding the plugin alive. If the plugin has
     * been collected or the activity is finishing, the message is dropped and the callback is
     * never resolved.
     */
    private static class CallbackHandler extends Handler {

        private WeakReference<CDVMessageUtilPlugin> pluginRef;
        private CallbackContext                        callbackContext;

        public CallbackHandler(CDVMessageUtilPlugin plugin, CallbackContext callbackContext) {
            pluginRef = new WeakReference<CDVMessageUtilPlugin>(plugin);
            this.callbackContext = callbackContext;
        }

        @Override
        public void handleMessage(Message msg) {
            CDVMessageUtilPlugin plugin = pluginRef.get();
            if (plugin != null && !plugin.cordova.getActivity().isFinishing()) {
                switch (msg.what) {
                    case 15:
                        callbackContext.success();
                        break;
                    case 16:
                        plugin.popupWindow.dismiss();
                        if (msg.obj == null) {
                            callbackContext.error("cancelled");
                        } else {
                            String result = msg.obj.toString();
                            callbackContext.success(result);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
