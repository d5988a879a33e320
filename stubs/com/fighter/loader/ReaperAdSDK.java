// Stand-in for the Reaper (360) ad SDK (not available here): no ad service is reachable, so the
// SDK starts and never fills an ad.
package com.fighter.loader;

import android.content.Context;

public class ReaperAdSDK {
    public static void init(Context context, String appId, String appKey) {
    }
}
