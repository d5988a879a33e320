/*
 * A SeekBar that moves only when dragged from its thumb: a press away from the thumb is consumed,
 * so tapping the track does not make the value jump. It keeps its own reference to the thumb
 * drawable through setThumb, and two flags record whether the current gesture began on the thumb.
 * Together they decide, per touch action, whether the event goes to SeekBar's default handling or
 * is swallowed. When the bar is disabled or has no thumb, default handling applies.
 */
package com.caltevio.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * FunctionalDescription 点击seek-bar不会跳动，只能拖动滑块
 */
public class NoSkipSeekBar extends SeekBar {

    /**
     * Thumb passed to setThumb; while it is null, onTouchEvent falls back to default handling.
     */
    Drawable thumbDrawable;


    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }

    public Drawable getSeekBarThumb() {
        return thumbDrawable;
    }

    /**
     * True from a press on the thumb until release or cancel; moves are passed on only while it is
     * set.
     */
    private boolean thumbPressed;
    /**
     * Set together with thumbPressed on a press and cleared on release or cancel; a release while
     * it is set is always passed on.
     */
    private boolean tapPending = false;

    public NoSkipSeekBar(Context context) {
        super(context);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Widens the thumb bounds by 50 px left, right and below, while the top stays at 0 from the
     * new Rect; bounds with left 100, right 140 and bottom 60 give a hit area of x 50 to 190 and y
     * 0 to 110.
     */
    private boolean isOnThumb(MotionEvent event) {
        Rect thumbBounds = getSeekBarThumb().getBounds();
        Rect r = new Rect();
        r.left = thumbBounds.left - 50;
        r.right = thumbBounds.right + 50;
        r.bottom = thumbBounds.bottom + 50;
        return r.contains((int) event.getX(), (int) event.getY());
    }

    private void moveBy(final int offset) {
        if (offset == 0) {
            return;
        }

        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, offset < 0 ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT);
        onKeyDown(keyEvent.getKeyCode(), keyEvent);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getSeekBarThumb() == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press off the thumb returns true without calling super, so SeekBar never sees
                // it and the value stays put.
                if (isOnThumb(event)) {
                    thumbPressed = true;
                    tapPending = true;
                } else {
                    //不在滑块上按下，消费事件但不移动seekbar
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE: //未按住滑块时不处理滑动
                if (!thumbPressed) {
                    return true;
                }
                break;
            // Cancel clears both flags so the next gesture starts fresh.
            case MotionEvent.ACTION_CANCEL:
                thumbPressed = false;
                tapPending = false;
                break;
            case MotionEvent.ACTION_UP:
                thumbPressed = false;
                // A release after a press on the thumb always goes through, so SeekBar finishes
                // the drag; any other release goes through only if it lands on the thumb.
                if (tapPending) {
                    tapPending = false;
                } else if (!isOnThumb(event)) {
                    //不在滑块上松开，不交给seekbar处理
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

}
