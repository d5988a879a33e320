// Stand-in for the China Telecom one-key login SDK (not available here): the carrier sign-in
// service can't be reached from this machine, so number prefetch answers "not available"
// (result -8100) and the app falls back to SMS-code login.
package cn.com.chinatelecom.account.api;

import android.content.Context;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        // This always answers -8100 straight away. The real SDK first asks the carrier's service
        // over the mobile network.
        listener.onResult("{\"result\":-8100,\"msg\":\"one-key login is not available here\"}");
    }
}
