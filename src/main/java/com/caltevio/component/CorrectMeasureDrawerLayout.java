/*
 * A drawer layout that forces exact measure specs and closes an open drawer on touch.
 * onInterceptTouchEvent records where each gesture starts. onTouchEvent then closes the first open
 * drawer it finds, scanning children from the last down to index 1 and so skipping child 0. It
 * does this when the finger lifts after a down it received, or when a move starts left of the
 * drawer and goes more than 20 px to the right. closeMore is raised whenever a drawer is closed
 * this way; callers read it and clear it through isCloseMore and setCloseMore.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.privetor.component.LooseGravityLimitDrawerLayout;

public class CorrectMeasureDrawerLayout extends LooseGravityLimitDrawerLayout {

    private float downX;
    private boolean tracking;

    /**
     * Set by the touch handling when it closes a drawer; it is never reset here, only through
     * setCloseMore.
     */
    private boolean closeMore = false;

    public CorrectMeasureDrawerLayout(Context context) {
        super(context);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The given sizes become exact sizes whatever mode the parent passed, so a wrap_content or
        // unspecified parent still measures the drawer at the full size it was offered.
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = MeasureSpec.EXACTLY;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored here because the gesture's starting point must be known before
                // onTouchEvent sees the move.
                downX = ev.getX();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int childCount = getChildCount();
        View child;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                break;
            case MotionEvent.ACTION_UP:
                // Only an up that follows a down handled here closes a drawer, and the flag is
                // cleared so one gesture closes at most one.
                if (tracking) {
                    tracking = false;
                    for (int i = childCount - 1; i > 0; i--) {
                        child = getChildAt(i);
                        if (isDrawerOpen(child)) {
                            closeMore = true;
                            closeDrawer(child);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = childCount - 1; i > 0; i--) {
                    child = getChildAt(i);
                    //抽屉已打开，且从抽屉左侧向右滑动超过20像素时关闭抽屉
                    if (isDrawerOpen(child) && downX < child.getLeft() && event.getX() - downX > 20) {
                        closeMore = true;
                        closeDrawer(child);
                        // Returning true consumes the event, so the superclass does not also
                        // handle it.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    public boolean isCloseMore() {
        return closeMore;
    }

    public void setCloseMore(boolean close) {
        this.closeMore = close;
    }
}
