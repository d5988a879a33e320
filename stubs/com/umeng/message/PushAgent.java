// Stand-in for Umeng push (the served jars fail the JVM verifier here): no push server is
// reached. register answers with this device's token, made once and kept in preferences;
// enable/disable switch push on or off there; aliases and tags are kept there too. A message
// that arrives is handed in through onMessageArrived (to the message handler, while push is on)
// and a click on it through onNotificationClicked (to the click handler). The notification
// settings only tune a device's sound, lights and badge, so they are written to the log.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final TagManager tagManager;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        tagManager = new TagManager(prefs);
    }

    /** One agent for each application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            byte[] bytes = new byte[33];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString("device_token", token).apply();
        }
        Log.i(TAG, "registered, device token " + token);
        callback.onSuccess(token);
    }

    public void enable(IUmengCallback callback) {
        prefs.edit().putBoolean("enabled", true).apply();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        prefs.edit().putBoolean("enabled", false).apply();
        callback.onSuccess();
    }

    public void onAppStart() {
        Log.i(TAG, "app start");
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        Set<String> aliases = aliases(type);
        aliases.add(alias);
        saveAliases(type, aliases, "add", alias, callBack);
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        saveAliases(type, new HashSet<>(Collections.singleton(alias)), "set", alias, callBack);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        Set<String> aliases = aliases(type);
        aliases.remove(alias);
        saveAliases(type, aliases, "delete", alias, callBack);
    }

    /** A message from the push channel: the message handler gets it while push is on. */
    public void onMessageArrived(UMessage message) {
        if (prefs.getBoolean("enabled", true)) {
            messageHandler.handleMessage(context, message);
        }
    }

    /** A click on a pushed notification: the click handler gets it. */
    public void onNotificationClicked(UMessage message) {
        clickHandler.handleMessage(context, message);
    }

    public void setNotificationOnForeground(boolean show) {
        Log.i(TAG, "notificationOnForeground " + show);
    }

    public void setDisplayNotificationNumber(int number) {
        Log.i(TAG, "displayNotificationNumber " + number);
    }

    public void setMuteDurationSeconds(int seconds) {
        Log.i(TAG, "muteDurationSeconds " + seconds);
    }

    public void setNotificationPlayLights(int mode) {
        Log.i(TAG, "notificationPlayLights " + mode);
    }

    public void setNotificationPlaySound(int mode) {
        Log.i(TAG, "notificationPlaySound " + mode);
    }

    public void setNotificationPlayVibrate(int mode) {
        Log.i(TAG, "notificationPlayVibrate " + mode);
    }

    public void setResourcePackageName(String packageName) {
        Log.i(TAG, "resourcePackageName " + packageName);
    }

    public void setPushCheck(boolean check) {
        Log.i(TAG, "pushCheck " + check);
    }

    private Set<String> aliases(String type) {
        return new HashSet<>(prefs.getStringSet("alias_" + type, Collections.<String>emptySet()));
    }

    private void saveAliases(String type, Set<String> aliases, String action, String alias, UTrack.ICallBack callBack) {
        prefs.edit().putStringSet("alias_" + type, aliases).apply();
        callBack.onMessage(true, action + " alias " + type + ":" + alias);
    }
}
