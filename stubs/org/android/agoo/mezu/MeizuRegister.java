// Stand-in for Umeng's Meizu push channel (not available here): there is no Meizu push service
// on this machine, so registering only records the request in the log.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "Meizu push is not available here, app id " + appId);
    }
}
