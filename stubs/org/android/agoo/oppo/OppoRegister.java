// Stand-in for Umeng's OPPO push channel (not available here): there is no OPPO push service
// on this machine, so registering only records the request in the log.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "OPPO push is not available here, app key " + appKey);
    }
}
