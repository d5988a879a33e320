// Stand-in for Umeng push (the served jars fail the JVM verifier here): a push message as
// PushAgent.onMessageArrived / onNotificationClicked hand it to the app's handlers.
// after_open tells the click handler what to do: "go_custom" runs the app's custom action,
// anything else opens the app.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String after_open;
}
