/*
 * Application subclass that keeps a static instance, installs MultiDex as the base context
 * attaches, and sets up channel-based analytics in onCreate. initAnalytics reads the channel and
 * turns on the SDK's debug mode for the "fortest" channel. It then initialises the SDK and
 * identifies the user by the stored zhugeId, falling back to the stored username. dataLoader is
 * inherited from AppSession.
 */
package com.caltevio.application;

import android.content.Context;
import androidx.multidex.MultiDex;

import com.caltevio.util.StringUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class Car300Application extends AppSession {

    private static AppSession instance;

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new Car300Application();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // instance is set before super.onCreate, so getInstance returns this object from that
        // point on.
        instance = this;
        super.onCreate();
        initAnalytics();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 分包处理
        MultiDex.install(this);
    }

    /**
     * 多渠道统计
     */
    public void initAnalytics() {
        String channelId = StringUtils.getChannel(getApplicationContext());
        if (channelId.equals("fortest")) {
            ZhugeSDK.getInstance().openDebug();
        }
        ZhugeSDK.getInstance().init(getApplicationContext(), "YOUR_ZHUGE_APP_KEY", channelId);
        String userName = dataLoader.load(this, "username", null);
        String zhugeId = dataLoader.load(this, "zhugeId", null);
        String targetId = zhugeId;
        // An empty or missing zhugeId makes the username the id. If both are empty, no identify
        // call is made.
        if(!StringUtils.isNotEmpty(targetId)) {
            targetId = userName;
        }
        if(StringUtils.isNotEmpty(targetId)) {
            try {
                // 优先用zhugeId标识用户，没有时用用户名
                JSONObject user = new JSONObject();
                user.put("name", targetId);
                ZhugeSDK.getInstance().identify(getApplicationContext(), targetId, user);
            } catch (Exception e) {
            }
        }
    }
}
