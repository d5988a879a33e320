/*
 * Each call queries the system again, and nothing is cached between calls.
 */
package com.privetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device facts the ad statistics send that the shared device helpers lack: the kind of
 * network and the language.
 */
public class DeviceInfoUtils {

    /** 0 unknown or offline, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 5G. */
    public static int getNetworkType(Context context) {
        // A missing ConnectivityManager and no active network both end in 0.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected also reports 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is tested before the subtype, since only cellular networks are sorted by subtype
        // below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // Any connected network that is not Wi-Fi and whose subtype is not listed above,
            // including an unknown subtype, reports 3.
            default:
                return 3;
        }
    }

    /** The device language, e.g. "zh". */
    public static String getLanguage(Context context) {
        // context is not used; the answer is the language code of the default Locale.
        return Locale.getDefault().getLanguage();
    }
}
