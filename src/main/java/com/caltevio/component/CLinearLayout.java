/*
 * Lets a vertical drag slide the first child, a header, out of sight by scrolling this whole
 * layout between 0 and the header's height, topHeight. onMeasure records topHeight and makes the
 * layout that much taller, so the children below still fill the given height once the header is
 * hidden. dispatchTouchEvent turns vertical moves into scrollBy calls and passes a downward pull
 * to the list set by setListView while that list is not at its top. On release, a Scroller
 * animation snaps to the nearer bound, and onScrollChanged reports each offset to the
 * ScrollListener.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Drag handling needs setListView and a measured, visible header with a height above zero; without
 * these, touches pass through unchanged.
 */
public class CLinearLayout extends LinearLayout {

    private View topView;
    /**
     * Stays -1 until the first measure of a visible header; dispatchTouchEvent and onScrollChanged
     * do nothing while it is not above zero.
     */
    private int topHeight = -1;
    private AbsListView listView;
    private Scroller scroller;

    private boolean autoRecover = true;

    float downX;
    float downY;
    /**
     * Screen Y of the last event handled, so each move scrolls only by the distance since the
     * previous event.
     */
    float lastRawY;

    private ScrollListener scrollListener;

    public CLinearLayout(Context context) {
        this(context,null);
    }

    public CLinearLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires at least one child, because the header is always child 0.
        topView = getChildAt(0);
        if (topView.getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureChild(topView,widthMeasureSpec,heightMeasureSpec);
            //计算topView的高度
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams)topView.getLayoutParams();
            int topMargin = lp.topMargin;
            int bottomMargin = lp.bottomMargin;
            topHeight = topView.getMeasuredHeight();
            // Margins count toward the height to hide: a measured 180 with top and bottom margins
            // of 10 gives topHeight 200.
            topHeight = topMargin == 0 ? topHeight : topHeight + topMargin;
            topHeight = bottomMargin == 0 ? topHeight : topHeight + bottomMargin;
            //更新CLinearLayout整体的测量高度
            int height = MeasureSpec.getSize(heightMeasureSpec);
            height += (topHeight == -1 ? 0 : topHeight);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.getMode(heightMeasureSpec));
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        }
    }

    public interface ScrollListener {
        void onShown();

        void onScrolled(int scrollRange, float factor);

        void onHidden();
    }

    protected void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setAutoRecover(boolean autoRecover) {
        this.autoRecover = autoRecover;
    }

    public int getTopHeight() {
        return this.topHeight;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatch = false;
        if (listView != null && topHeight > 0 && topView.getVisibility() != GONE) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN://取得第一次的X,Y
                    downX = ev.getX();
                    downY = ev.getY();
                    lastRawY = ev.getRawY();
                    // A new touch stops a running snap, so the finger takes over from the current
                    // offset.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distanceX = Math.abs(ev.getX() - downX);//横滑
                    float distanceY = Math.abs(ev.getY() - downY);//上下滑动
                    // Moves that are more horizontal than vertical go to the children untouched.
                    if (distanceX > distanceY) {//当满足这个条件时，不执行下面逻辑。
                        break;
                    }
                    int scrollY = this.getScrollY();//获取已经滚动的Y
                    // Positive when the finger moves down, which scrolls the header back into
                    // view.
                    int deltaY = (int)(ev.getRawY() - lastRawY + 0.5);//+0.5 四舍五入
                    //topView完全隐藏且向下拉时，ListView未滚到顶部则交给ListView处理
                    if (scrollY >= topHeight && deltaY > 0) {
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        View firstVisibleChild = listView.getChildAt(0);
                        int top = firstVisibleChild == null ? 0 : firstVisibleChild.getTop();
                        if (firstVisiblePosition != 0 || top != 0) {
                            break;
                        }
                    }
                    //已到达滚动边界时不再滚动
                    if ((scrollY <= 0 && deltaY > 0) || (scrollY >= topHeight && deltaY < 0 )) {
                        break;
                    }
                    // Clamps the step to the range 0 to topHeight. With topHeight 200, scrollY 180
                    // and deltaY -50, the step becomes -20 and ends at 200; with scrollY 30 and
                    // deltaY 50, it becomes 30 and ends at 0.
                    if (deltaY < 0) {
                        if (scrollY - deltaY >= topHeight) {
                            deltaY = -(topHeight - scrollY);
                        }
                    } else if (deltaY > 0) {
                        if (scrollY - deltaY <= 0) {
                            deltaY = - (0 - scrollY);
                        }
                    }
                    scrollBy(0,-deltaY);
                    lastRawY = ev.getRawY();
                    // Consuming the move keeps the children from scrolling at the same time as the
                    // header.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int currentScrollY = getScrollY();
                    // On release, snap to the nearer bound: with topHeight 200, an offset of 120
                    // goes to 200 and 90 goes to 0. The children receive the up as a cancel, so
                    // their touch state clears without a click.
                    if (currentScrollY != topHeight && currentScrollY != 0 && autoRecover) {
                        if (currentScrollY > topHeight * 1.0F / 2) {
                            smoothScrollTo(topHeight);
                        } else {
                            smoothScrollTo(0);
                        }
                        // The original action is put back after the cancel is sent, so the event
                        // leaves this method unchanged.
                        int action = ev.getAction();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        ev.setAction(action);
                        return false;
                    }
                    break;
            }
            // Every event that is not consumed still moves the reference point, so moves passed on
            // at a bound or to the list are not counted later.
            lastRawY = ev.getRawY();
            dispatch = super.dispatchTouchEvent(ev);
        } else {
            dispatch = super.dispatchTouchEvent(ev);
        }
        return dispatch;
    }


    /**
     * Runs for drags and for snap animations alike. With topHeight 200, an offset of 50 reports a
     * factor of 0.25, 200 also reports hidden, and 0 also reports shown.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && topHeight > 0 && topView.getVisibility() != GONE) {
            int scrollY = getScrollY();
            if (scrollY == topHeight) {//隐藏了
                scrollListener.onHidden();
            }
            if (scrollY == 0) {//展示了
                scrollListener.onShown();
            }
            scrollListener.onScrolled(topHeight, scrollY * 1.0F / topHeight);
        }
    }

    /**
     * Starts a 200 ms animation from the current offset; invalidate leads to computeScroll, which
     * applies each step and asks for another frame until the Scroller finishes.
     */
    private void smoothScrollTo(int destY) {
        int scrollY = getScrollY();
        scroller.startScroll(0,scrollY,0,destY - scrollY,200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }
}
