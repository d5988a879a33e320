/*
 * Extends Umeng's message handler so each incoming message first gets the SDK default handling,
 * then goes to an optional MessageListener.
 */
package app.push.core.handler;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import app.push.api.MessageListener;

public class MessageHandler extends UmengMessageHandler {

    private MessageListener callback;

    public MessageHandler(MessageListener delegate) {
        this.callback = delegate;
    }

    /**
     * Defers entirely to the SDK; MessageListener.buildNotification is never called here.
     */
    @Override
    public Notification getNotification(Context context, UMessage uMessage) {
        return super.getNotification(context, uMessage);
    }

    @Override
    public void handleMessage(Context context, UMessage message) {
        // Super runs first, so the listener sees the message after default processing; a null
        // callback means SDK behavior only.
        super.handleMessage(context, message);
        if (callback != null) {
            callback.handleMessage(context, message);
        }
    }
}
