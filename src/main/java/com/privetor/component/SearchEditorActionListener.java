/*
 * Turns the keyboard's Go and Search actions into empty messages 41 and 42 on the given Handler
 * and reports them handled; any other action returns false so the TextView applies its default
 * handling.
 */
package com.privetor.component;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 软键盘动作事件处理组件
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private Handler handler;

    public SearchEditorActionListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                handler.sendEmptyMessage(41);
                return true;
            case EditorInfo.IME_ACTION_SEARCH:
                handler.sendEmptyMessage(42);
                return true;
            default:
                return false;
        }

    }
}
