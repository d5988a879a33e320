// Stand-in for the China Unicom one-key login SDK (not available here): the SDK start-up.
package com.sdk.base.module.manager;

import android.content.Context;

public class SDKManager {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setDebug(boolean debug) {
    }
}
