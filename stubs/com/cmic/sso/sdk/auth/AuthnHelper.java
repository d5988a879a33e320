// Stand-in for the China Mobile one-key login SDK (not available here): the carrier sign-in
// service can't be reached from this machine, so number prefetch and sign-in answer "not
// available" (resultCode 200010, no token) and the app falls back to SMS-code login.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static final int NOT_AVAILABLE = 200010;
    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void SMSAuthOn(boolean on) {
    }

    /**
     * The arguments are ignored and the listener is called at once on the caller's thread, unlike
     * the real SDK, which answers after contacting the carrier.
     */
    public void getPhoneInfo(String appId, String appKey, int timeoutMs, TokenListener listener) {
        listener.onGetTokenComplete(NOT_AVAILABLE, notAvailable());
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(NOT_AVAILABLE, notAvailable());
    }

    public void quitAuthActivity() {
    }

    private static JSONObject notAvailable() {
        JSONObject info = new JSONObject();
        try {
            info.put("resultCode", NOT_AVAILABLE);
            info.put("desc", "one-key login is not available here");
        } catch (JSONException ignored) {
        }
        return info;
    }
}
