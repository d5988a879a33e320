// Stand-in for Umeng's vivo push channel (not available here): registering starts the vivo push
// stand-in, which then hands out a device token (PushClient.getRegId).
package org.android.agoo.vivo;

import android.content.Context;

import com.vivo.push.PushClient;

public class VivoRegister {
    public static void register(Context context) {
        PushClient.getInstance(context).initialize();
    }
}
