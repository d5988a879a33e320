/*
 * Drawer layout that takes over a touch gesture only when its base class would intercept it and
 * the gesture is a scroll that moves more vertically than horizontally.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.caltevio.component.CorrectMeasureDrawerLayout;

public class LowPriceDrawerLayout extends CorrectMeasureDrawerLayout {

    class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning true makes the detector's onTouchEvent report true, which is what allows
            // the interception. Equal distances count as horizontal.
            return Math.abs(distanceY) > Math.abs(distanceX)? true:false;
        }
    }
    private GestureDetector gestureDetector;
    public LowPriceDrawerLayout(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public LowPriceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public LowPriceDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context){
        gestureDetector = new GestureDetector(context,new VerticalScrollListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so the detector only sees events the base class wanted to
        // intercept.
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }
}
