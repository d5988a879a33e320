/*
 * Declares the analytics operations the app calls: page tracking, activity pause and resume,
 * custom events, error reports, user sign-in and sign-off, and SDK settings. Its signatures use
 * the SDK's PageMode type, so implementations depend on that SDK.
 */
package app.analytics.api;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import app.analytics.AnalyticsConfig;

import java.util.Map;

public interface AnalyticsApi {

    void onPageStart(String pageName);

    void setPageMode(MobclickAgent.PageMode mode);

    void reportError(Context context, String error);

    void onEventObject(Context context, String eventId, Map m);

    void onKillProcess(Context context);

    void onProfileSignIn(String userID);

    void reportThrowable(Context context, Throwable error);

    void setCatchUncaughtExceptions(boolean catchUncaughtExceptions);

    void onProfileSignOff();

    void setProcessEvent(boolean processEvent);

    void onPageEnd(String pageName);

    void onProfileSignInWithProvider(String provider, String userID);

    void onPause(Context context);

    void onResume(Context context);
    /**
     * Applies an AnalyticsConfig's three settings through the matching setters.
     */
    void applyConfig(AnalyticsConfig config);
}
