// Stand-in for Umeng push (the served jars fail the JVM verifier here): a push message as
// PushAgent.onMessageArrived / onNotificationClicked hand it to the app's handlers.
// after_open tells the click handler what to do: "go_custom" runs the app's custom action,
// anything else opens the app. extra holds the key-value pairs sent with the message.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String after_open;
    public Map<String, String> extra;
}
