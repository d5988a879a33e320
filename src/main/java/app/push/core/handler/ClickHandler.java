/*
 * Bridges Umeng notification clicks to a ClickListener: custom actions go to the listener when one
 * was given, otherwise to the SDK's own handling.
 */
package app.push.core.handler;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import app.push.api.ClickListener;

public class ClickHandler extends UmengNotificationClickHandler {

    private ClickListener handler;

    public ClickHandler(ClickListener handler) {
        this.handler = handler;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        // A null listener falls back to super.
        if (this.handler != null) {
            handler.handleCustomAction(context, message);
        } else {
            super.dealWithCustomAction(context, message);
        }
    }
}
