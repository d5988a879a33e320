package com.privetor.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.privetor.util.StringUtils;

import org.json.JSONObject;

public class Car300Application extends BaseApplication {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        // instance is set before super.onCreate() so that code run during the base class startup
        // gets this object from getInstance() instead of a new one.
        instance = this;
        super.onCreate();
    }

    public static BaseApplication getInstance() {
        if (instance == null)
            instance = new Car300Application();
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must come after super.attachBaseContext.
        MultiDex.install(this);
    }

    public void initAnalytics() {
        String channel = StringUtils.getChannel(getApplicationContext());
        if (channel.equals("fortest")) {
            com.f.a.b.b_2.a().c();
        }
        com.f.a.b.b_2.a().a(getApplicationContext(), "db630a48aa614ee784df54cc5d0cdabb", channel);
        String mTagStr = SharedPrefs.load(this, "username", null);
        String zhugeId = SharedPrefs.load(this, "zhugeId", null);
        // A stored zhugeId overrides the saved username as the user tag. With neither set, no user
        // is reported.
        if (StringUtils.isNotEmpty(zhugeId)) {
            mTagStr = zhugeId;
        }
        if (StringUtils.isNotEmpty(mTagStr)) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", mTagStr);
                //设置当前用户
                com.f.a.b.b_2.a().b(getApplicationContext(), mTagStr, object);
            } catch (Exception e) {
            }

        }


    }

}
