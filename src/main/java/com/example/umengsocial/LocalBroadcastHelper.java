/*
 * Static wrappers over LocalBroadcastManager, obtained on every call for the context from
 * ContextGetter, so broadcasts stay inside the app process. A receiver added with register is
 * removed with unregister.
 */
package com.example.umengsocial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevel.basic_utils.ContextGetter;

/**
 * In-process broadcasts (pay results and the like) through LocalBroadcastManager on the
 * application context.
 */
public class LocalBroadcastHelper {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(ContextGetter.getOrCreateContext());
    }

    public static void register(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        // One filter gathers every action, so a single receiver hears all of them.
        for (String action : actions) {
            filter.addAction(action);
        }
        manager().registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    /**
     * LocalBroadcastManager.sendBroadcast queues delivery to the main thread, so receivers do not
     * run inside this call.
     */
    public static void send(Intent intent) {
        manager().sendBroadcast(intent);
    }

    /** Sends {@code action} with the boolean extra "result". */
    public static void sendBroadcast(String action, boolean result) {
        send(createIntent(action).putExtra("result", result));
    }
}
