/*
 * Both touch hooks return false, so the pager never claims a gesture and never consumes one. Its
 * paging and adapter handling stay as in ViewPager.
 */
package com.privetor.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes: its pages change only through setCurrentItem (the tabs above
 * it), so gestures stay with the page content.
 */
public class UselessViewPager extends ViewPager {

    public UselessViewPager(Context context) {
        super(context);
    }

    public UselessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
