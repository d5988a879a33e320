// Stand-in for the China Unicom one-key login SDK (not available here): the carrier sign-in
// service can't be reached from this machine, so prefetch and sign-in fail with "not available"
// and the app falls back to SMS-code login.
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.UiConfig;

public class UiOauthManager {
    private static final int NOT_AVAILABLE = 1;
    private static final String NOT_AVAILABLE_TEXT = "one-key login is not available here";
    private static UiOauthManager instance;

    public static synchronized UiOauthManager getInstance(Context context) {
        if (instance == null) {
            instance = new UiOauthManager();
        }
        return instance;
    }

    public <T> void login(int timeoutSeconds, CallBack<T> callBack) {
        callBack.onFailed(NOT_AVAILABLE, NOT_AVAILABLE, NOT_AVAILABLE_TEXT);
    }

    public void openActivity(UiConfig config, UiOauthListener listener) {
        listener.onFailed(new OauthResultMode(NOT_AVAILABLE, NOT_AVAILABLE_TEXT, NOT_AVAILABLE, NOT_AVAILABLE_TEXT), new UiHandler());
    }
}
