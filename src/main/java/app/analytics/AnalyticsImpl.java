/*
 * Implements AnalyticsApi as a lazily created singleton that forwards each call straight to a
 * static MobclickAgent or UMConfigure method and keeps no state besides the instance itself.
 * Callers obtain it through getInstance. They can apply several settings at once with applyConfig,
 * which fans out to three of the setters. Lifecycle hooks such as onResume and onPause, page start
 * and end, and sign-in and sign-off pairs are passed through unchanged, so pairing and ordering
 * them is left to the caller.
 */
package app.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.analytics.api.AnalyticsApi;

import java.util.Map;

public class AnalyticsImpl implements AnalyticsApi {

    private static AnalyticsImpl mInstance;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private AnalyticsImpl() {
    }

    /**
     * 获取本类单例
     */
    public static AnalyticsImpl getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (AnalyticsImpl.class) {
                if (mInstance == null) {
                    mInstance = new AnalyticsImpl();
                }
            }
        }
        return mInstance;
    }

    @Override
    public  void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public  void setPageMode(MobclickAgent.PageMode mode){
        MobclickAgent.setPageCollectionMode(mode);
    }
    @Override
    public  void applyConfig(AnalyticsConfig config) {
        // A null config changes nothing, leaving any earlier SDK settings in place.
        if (config == null) {
            return;
        }
        // Applied in this order: page collection mode, crash capture, then event processing.
        setPageMode(config.pageMode);
        setCatchUncaughtExceptions(config.catchUncaughtExceptions);
        setProcessEvent(config.processEvent);
    }
    @Override
    public  void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }
    @Override
    public  void onEventObject(Context context, String eventId, Map m) {
        MobclickAgent.onEventObject(context, eventId, m);
    }
    @Override
    public  void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }
    @Override
    public  void onProfileSignIn(String userID) {
        MobclickAgent.onProfileSignIn(userID);
    }
    @Override
    public  void reportThrowable(Context context, Throwable error) {
        // Same SDK report call as reportError but the Throwable overload, so the exception object
        // is passed rather than a string.
        MobclickAgent.reportError(context, error);
    }
    @Override
    public  void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions);
    }
    @Override
    public  void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }
    @Override
    public  void setProcessEvent(boolean processEvent) {
        // Goes to UMConfigure rather than MobclickAgent, unlike the other setters here.
        UMConfigure.setProcessEvent(processEvent);
    }
    @Override
    public  void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }
    @Override
    public  void onProfileSignInWithProvider(String provider, String userID) {
        // Uses the two-argument SDK sign-in so the provider is recorded along with the user id.
        MobclickAgent.onProfileSignIn(provider, userID);
    }
    @Override
    public  void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
    @Override
    public  void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
}
