// Stand-in for Umeng push (the served jars fail the JVM verifier here): the activity a phone
// maker's channel opens for a clicked push, with the message in the intent's "body" extra. An
// intent that carries a message is handed to onMessage, which the app's subclass overrides; one
// without closes the activity.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("body")) {
            onMessage(getIntent());
        } else {
            finish();
        }
    }

    public void onMessage(Intent intent) {
    }
}
