/*
 * Keeps one process-wide reference to the application object and hands it out through several
 * static accessors, all of which go through getInstance. onCreate stores the reference, and
 * attachBaseContext installs MultiDex right after the base context is attached. initAnalytics
 * starts the Zhuge analytics SDK under the build's channel, turning on debug output for the
 * "fortest" channel, and then identifies the user from a stored id when one exists.
 */
package com.privetor.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.privetor.util.AppUtils;
import com.ralrevel.basic_utils.SharedPrefs;

import org.json.JSONObject;

public class Car300Application extends BaseApplication {
    public static Car300Application instance;

    @Override
    public void onCreate() {
        // The reference is stored before super.onCreate, so a call to getInstance made during the
        // base class's startup returns this object instead of creating a new one.
        instance = this;
        super.onCreate();
    }

    /**
     * Returns the object stored in onCreate; if none is stored yet, it constructs a new one and
     * keeps it.
     */
    public static Car300Application getInstance() {
        if (instance == null)
            instance = new Car300Application();
        return instance;
    }

    public static Car300Application getApp() {
        return getInstance();
    }

    public static Car300Application app() {
        return getInstance();
    }

    public static Context context() {
        return getInstance().getApplicationContext();
    }

    public static Context getAppContext() {
        return context();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void initAnalytics() {
        String channel = AppUtils.getChannel(getApplicationContext());
        if (channel.equals("fortest")) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().openDebug();
        }
        com.zhuge.analysis.stat.ZhugeSDK.getInstance().init(getApplicationContext(), "db630a48aa614ee784df54cc5d0cdabb", channel);
        // A stored "zhugeId" takes precedence over "username"; if neither is non-empty, identify
        // is never called.
        String mTagStr = SharedPrefs.getStringSP(this, "username", null);
        String zhugeId = SharedPrefs.getStringSP(this, "zhugeId", null);
        if (AppUtils.isNotEmpty(zhugeId)) {
            mTagStr = zhugeId;
        }
        if (AppUtils.isNotEmpty(mTagStr)) {
            // Any exception from building the JSON or from identify is swallowed, so a failure
            // here never stops initAnalytics.
            try {
                JSONObject object = new JSONObject();
                object.put("name", mTagStr);
                //设置当前用户
                com.zhuge.analysis.stat.ZhugeSDK.getInstance().identify(getApplicationContext(), mTagStr, object);
            } catch (Exception e) {
            }

        }


    }

}
