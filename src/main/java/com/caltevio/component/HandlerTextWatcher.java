/*
 * Checks the field after each edit and leaves the text untouched; it only posts a message, and the
 * screen's handler does the removal.
 */
package com.caltevio.component;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Mileage input check (in 10,000 km) that reports through a handler instead of editing the field
 * itself: text that breaks the rule goes to the handler as message {@link #MSG_DROP_LAST_CHAR}
 * with the text as obj, and the screen drops its last character. A lone "." is sent as "0..",
 * so dropping one character leaves "0.".
 */
public class HandlerTextWatcher implements TextWatcher {
    public static final int MSG_DROP_LAST_CHAR = 60;

    /** Whole numbers up to two digits. */
    private static final Pattern INTEGER = Pattern.compile("^([1][0]{0,2}?)|^([1-9][0]{0,1}?)|^([1-9]{1,2}?)");
    /** Up to two digits before and two after the point. */
    private static final Pattern DECIMAL = Pattern.compile("^([0][.][0-9]{0,2}?)|^([1-9][0-9]{0,1}?)+([.][0-9]{0,2}?)");

    private final Handler handler;

    public HandlerTextWatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        // Empty text and a lone 0 are accepted as they are, since either may still grow into a
        // valid number.
        if (TextUtils.isEmpty(text) || text.equals("0")) {
            return;
        }
        if (text.equals(".")) {
            dropLastChar("0..");
        } else if (!text.contains(".") && !INTEGER.matcher(text).matches()) {
            // For whole numbers, 45 and 100 match, while 07 and 101 are sent to the handler so
            // their last character goes.
            dropLastChar(text);
        } else if (text.contains(".") && !DECIMAL.matcher(text).matches()) {
            // With a point, 0.25 and 12.5 match, while 0.123 is sent back and becomes 0.12 once
            // its last character is dropped.
            dropLastChar(text);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void dropLastChar(String text) {
        // The message carries the text as it was seen, so the screen can act on that value.
        Message message = handler.obtainMessage(MSG_DROP_LAST_CHAR, text);
        handler.sendMessage(message);
    }
}
