// Stand-in for the Reaper (360) ad SDK (not available here): the device data the SDK may use.
package com.fighter.loader;

public class ReaperCustomController {
    public static void setCanUseLocation(boolean canUse) {
    }

    public static void setCanUsePhoneState(boolean canUse) {
    }

    public static void setCanUseWifiState(boolean canUse) {
    }

    public static void setCanUseWriteExternal(boolean canUse) {
    }

    public static void setCanUseOaid(boolean canUse) {
    }

    public static void setCanUseAppList(boolean canUse) {
    }
}
