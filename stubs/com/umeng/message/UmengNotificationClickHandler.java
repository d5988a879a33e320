// Stand-in for Umeng push (the served jars fail the JVM verifier here): a notification click
// handed to PushAgent.onNotificationClicked comes here. A "go_custom" message goes to
// dealWithCustomAction (nothing by default; the app's subclass overrides it); any other opens
// the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage message) {
        if ("go_custom".equals(message.after_open)) {
            dealWithCustomAction(context, message);
        } else {
            launchApp(context);
        }
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }

    private void launchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
