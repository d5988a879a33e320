/*
 * Keeps the pull-to-refresh container from taking mostly-horizontal drags, so children can handle
 * sideways swipes while vertical pulls still refresh. Each gesture starts unlocked at ACTION_DOWN
 * and is reset at UP or CANCEL.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private float downY;
    /**
     * Minimum movement in pixels before a drag counts, taken from the platform's scaled touch
     * slop.
     */
    private  int touchSlop;
    // 记录是否拦截 true：不拦截，false：交由SwipeRefreshLayout判断
    private boolean swipeLocked;
    private float downX;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }
    public MySwipeRefreshLayout(Context context, AttributeSet attrs){
      super(context,attrs);
      ViewConfiguration configuration=ViewConfiguration.get(context);
      touchSlop=configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // 记下起始点
                downY = ev.getY();
                downX = ev.getX();
                // 按下时重置状态
                swipeLocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once locked, the gesture's later moves bypass interception.
                if(swipeLocked){
                    return false;
                }
                float yDiff = Math.abs(ev.getY() - downY);
                float xDiff = Math.abs(ev.getX() - downX);
                // Example with a slop of 16: a move of 20 px sideways and 5 px down locks the
                // gesture; 10 px sideways stays under the slop, so SwipeRefreshLayout decides.
                boolean moveRight = (xDiff > touchSlop && xDiff>yDiff);
                // 横向移动超过touchSlop且大于纵向移动时不拦截
                if ( moveRight){
                    swipeLocked = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 抬起或取消时重置状态
                swipeLocked = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
