// Stand-in for Umeng's Xiaomi push channel (not available here): there is no Xiaomi push service
// on this machine, so registering only records the request in the log.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "Xiaomi push is not available here, app id " + appId);
    }
}
