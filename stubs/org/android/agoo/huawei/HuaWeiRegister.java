// Stand-in for Umeng's Huawei push channel (not available here): there is no Huawei push service
// on this machine, so registering only records the request in the log.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "Huawei push is not available here");
    }
}
