// Stand-in for the Zhuge analytics SDK (not available here): keeps the app's tracking calls
// working; events are written to the log instead of being uploaded.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private boolean debug;

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void openDebug() {
        debug = true;
    }

    public void init(Context context, String appKey, String channel) {
        log("init " + appKey + " channel " + channel);
    }

    public void init(Context context, ZhugeParam param) {
        init(context, param.appKey, param.appChannel);
    }

    public void identify(Context context, String uid, JSONObject properties) {
        log("identify " + uid + " " + properties);
    }

    public void identify(Context context, String uid, Map<String, Object> properties) {
        identify(context, uid, new JSONObject(properties));
    }

    public void track(Context context, String eventName) {
        log("track " + eventName);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    public void startTrack(String eventName) {
        log("startTrack " + eventName);
    }

    public void endTrack(String eventName, JSONObject properties) {
        log("endTrack " + eventName + " " + properties);
    }

    /**
     * Every call ends in this log, and only after openDebug; nothing is sent, whereas the real SDK
     * uploads the events.
     */
    private void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }
}
