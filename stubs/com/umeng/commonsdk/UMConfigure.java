// Stand-in for Umeng common SDK setup (the served jars fail the JVM verifier here): init and the
// settings are written to the log; nothing is sent. The short init takes no key or channel.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";

    public static void init(Context context, int deviceType, String pushSecret) {
        init(context, null, null, deviceType, pushSecret);
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        Log.i(TAG, "init key=" + key + " channel=" + channelName + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "logEnabled " + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.i(TAG, "encryptEnabled " + enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        Log.i(TAG, "processEvent " + enabled);
    }
}
