// Stand-in for Umeng analytics (the served jars fail the JVM verifier here): every event, page
// visit, error and profile change goes to the log (tag "MobclickAgent"); nothing is sent.
// Page visits are timed from start to end; activity pages are timed by onResume/onPause unless
// openActivityDurationTrack(false) or the MANUAL page mode leaves pages to onPageStart/onPageEnd.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO, MANUAL
    }

    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static PageMode pageMode = PageMode.AUTO;
    private static boolean activityDurationTrack = true;
    private static String userId;

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        Log.i(TAG, "event " + eventId + " " + values);
    }

    public static void onResume(Context context) {
        if (tracksActivities()) {
            onPageStart(context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (tracksActivities()) {
            onPageEnd(context.getClass().getName());
        }
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, System.currentTimeMillis());
        Log.i(TAG, "page start " + page);
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        Log.i(TAG, "page end " + page + (start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms"));
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.i(TAG, "catch uncaught exceptions " + enabled);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "error " + error);
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "error", error);
    }

    public static void onProfileSignIn(String id) {
        onProfileSignIn("_adhoc", id);
    }

    public static void onProfileSignIn(String provider, String id) {
        userId = id;
        Log.i(TAG, "sign in " + provider + " " + id);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "sign off " + userId);
        userId = null;
    }

    public static synchronized void onKillProcess(Context context) {
        for (String page : pageStarts.keySet().toArray(new String[0])) {
            onPageEnd(page);
        }
        Log.i(TAG, "session end");
    }

    private static boolean tracksActivities() {
        return activityDurationTrack && pageMode == PageMode.AUTO;
    }
}
