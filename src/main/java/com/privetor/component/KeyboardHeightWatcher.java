/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * visible window frame on every global layout pass, and reports each change to an optional
 * KeyboardListener. The constructor registers the watcher with the view tree, so building it
 * starts the watching and the listener can be set afterwards.
 */
package com.privetor.component;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * <pre>
 * 软键盘监听类
 */
public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private int keyboardHeight;
    private boolean keyboardShown;
    private KeyboardListener listener;

    public KeyboardHeightWatcher(View view) {
        this(view, false);
    }

    public KeyboardHeightWatcher(View view, boolean isKeyboardShown) {
        this.rootView = view;
        this.keyboardShown = isKeyboardShown;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(r);
        // The hidden part of the window: a root height of 2000 with a visible frame from 0 to 1200
        // gives 800, which counts as a keyboard.
        int heightDelta = this.rootView.getRootView().getHeight() - (r.bottom - r.top);
        // The shown flag makes callbacks fire only when the state changes; a delta of exactly 500
        // changes nothing.
        if (!this.keyboardShown && heightDelta > 500) {
            this.keyboardShown = true;
            this.notifyKeyboardShown(heightDelta);
        } else if (this.keyboardShown && heightDelta < 500) {
            this.keyboardShown = false;
            this.notifyKeyboardHidden();
        }

    }

    private void notifyKeyboardHidden() {
        if (this.listener != null) {
            this.listener.onKeyboardHidden();
        }

    }

    private void notifyKeyboardShown(int height) {
        // Kept after hiding, so getKeyboardHeight returns the last shown height.
        this.keyboardHeight = height;
        if (this.listener != null) {
            this.listener.onKeyboardShown(height);
        }

    }

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
