/*
 * Sends every edit of the watched field as MSG_TEXT_CHANGED to the given handler. The screen then
 * does its re-check when the handler runs the message, not inside the watcher callback.
 */
package com.privetor.component;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that tells its handler about every change with message 40 (the screens re-check
 * their input on it). Subclasses override the callbacks they need.
 */
public class TextChangeWatcher implements TextWatcher {
    public static final int MSG_TEXT_CHANGED = 40;

    protected final Handler handler;

    public TextChangeWatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Sends one message per change, so each keystroke or setText queues its own message. A null
     * handler makes the watcher do nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_TEXT_CHANGED);
        }
    }
}
