/*
 * Hooks for a Umeng message; MessageHandler calls handleMessage after the SDK default, never
 * buildNotification.
 */
package app.push.api;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface MessageListener {
    Notification buildNotification(Context context, UMessage uMessage);

    void handleMessage(Context context, UMessage uMessage);
}
