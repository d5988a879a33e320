/*
 * Vertical container whose first child is a collapsible header. It measures itself taller by the
 * header's height and scrolls its own content between 0, with the header fully shown, and
 * headerHeight, with the header hidden. A list view below takes over scrolling once the header is
 * gone. dispatchTouchEvent turns vertical drags into scrollBy calls clamped to that range, and on
 * release snaps to the nearer end with a Scroller that computeScroll advances frame by frame.
 * Dragging needs setListView and a measure with a visible header first; onScrollChanged reports
 * the position to a ScrollListener.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CLinearLayout extends LinearLayout {

    /**
     * Raw Y of the previous event, so each move yields only the step since the last one.
     */
    private float lastRawY;
    private float downX;
    private float downY;

    /**
     * 顶部高度
     */
    private int headerHeight = -1;

    /**
     * 是否自动吸顶
     */
    private boolean autoRecover = true;
    private Scroller scroller;

    /**
     * 顶部View
     */
    private View headerView;

    private ScrollListener scrollListener;
    private AbsListView listView;


    public CLinearLayout(Context context) {
        this(context, null);
    }

    public CLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    /**
     * 设置位置到y
     *
     * @param y
     */
    private void animateScrollTo(int y) {
        int scrollY = getScrollY();
        int dy = y - scrollY;
        // Animates from the current offset over 200 ms; computeScroll then applies each frame.
        scroller.startScroll(0, scrollY, 0, dy, 200);
        invalidate();
    }

    protected void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset stays true while the animation runs, and invalidate requests the
        // next frame, so this repeats until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // headerHeight is -1 until the first measure with a visible header, so this check also
        // keeps headerView, still null before any measure, from being read.
        if (listView == null || headerHeight <= 0 || headerView.getVisibility() == View.GONE) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastRawY = ev.getRawY();
                if (!scroller.isFinished()) {
                    // A new touch stops a running snap so the drag continues from where the
                    // content is.
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Mostly horizontal moves go to the children untouched.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    lastRawY = ev.getRawY();
                    return super.dispatchTouchEvent(ev);
                }

                int distY = getScrollY();
                // Positive dy means the finger moved down, which pulls the header back into view.
                int dy = (int) (ev.getRawY() - lastRawY + 0.5);
                boolean canDrag;

                //在顶部则监听是否能滑动
                if (distY >= headerHeight && dy > 0) {
                    // With the header hidden and the finger moving down, the list must be at its
                    // very top, with position 0 first and its top at 0, before the header may come
                    // back. Otherwise the move goes to the list.
                    int pos = listView.getFirstVisiblePosition();

                    View view = listView.getChildAt(0);
                    int top = view == null ? 0 : view.getTop();

                    if (pos != 0 || top != 0) {
                        break;
                    }
                }
                // No drag when the header is already fully shown and the finger goes down, or
                // fully hidden and the finger goes up; those moves reach the children.
                if ((distY <= 0 && dy > 0) || (distY >= headerHeight && dy < 0)) {
                    canDrag = false;
                } else {
                    canDrag = true;
                }
                if (canDrag) {
                    // Clamps so scrollY stops exactly at headerHeight or 0. Example: with
                    // headerHeight 200 and scrollY 150, a move up of 80 px gives dy -80. 150 + 80
                    // = 230 overshoots, so dy becomes -50 and scrollBy(0, 50) ends at 200.
                    if (dy < 0 && distY - dy >= headerHeight) {
                        dy = -(headerHeight - distY);
                    } else if (dy > 0 && distY - dy <= 0) {
                        dy = -(0 - distY);
                    }
                    scrollBy(0, -dy);
                    lastRawY = ev.getRawY();
                    // Consuming the move keeps the children from scrolling at the same time.
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //自动吸顶
                if (getScrollY() != headerHeight && getScrollY() != 0 && autoRecover) {
                    // Snaps to the nearer end. With headerHeight 200, a release at scrollY 120
                    // passes the midpoint 100 and hides the header, while a release at 80 shows it
                    // fully.
                    if (getScrollY() > headerHeight * 1.0f / 2) {
                        animateScrollTo(headerHeight);
                    } else {
                        animateScrollTo(0);
                    }
                    // The children receive this up as a cancel, so their touch state clears
                    // without a click.
                    int action = ev.getAction();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    ev.setAction(action);
                    return false;
                }
            // A release at 0 or headerHeight, or with autoRecover off, falls through to here and
            // reaches the children normally.
            default:
                break;
        }
        lastRawY = ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    public int getTopHeight() {
        // Stays -1 until a measure with a visible header.
        return headerHeight;
    }

    /**
     * 设置是否可以自动吸顶
     *
     * @param autoRecover
     */
    public void setAutoRecover(boolean autoRecover) {
        this.autoRecover = autoRecover;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure, so headerView and headerHeight follow the current first child.
        headerView = getChildAt(0);
        if (headerView.getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        //测量顶部View，确保顶部View的margin有效
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        // The cast needs MarginLayoutParams, which LinearLayout's own child params are.
        MarginLayoutParams layoutParams = (MarginLayoutParams) headerView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        int bottomMargin = layoutParams.bottomMargin;
        headerHeight = headerView.getMeasuredHeight();
        if (topMargin != 0) {
            headerHeight = headerHeight + topMargin;
        }
        if (bottomMargin != 0) {
            headerHeight = headerHeight + bottomMargin;
        }
        // The extra height lets the other children fill the original height once the header is
        // scrolled out. Example: given 800 px and a 200 px header including margins, the spec
        // becomes 1000 px.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) + (headerHeight != -1 ? headerHeight : 0);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.getMode(heightMeasureSpec)));
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null || headerHeight <= 0 || headerView.getVisibility() == View.GONE) {
            return;
        }
        int scrollY = getScrollY();
        if (scrollY == headerHeight) {
            scrollListener.onClose();
        }
        if (scrollY == 0) {
            scrollListener.onTop();
        }

        // offset is the hidden fraction: scrollY 50 of headerHeight 200 gives 0.25, 0 means fully
        // shown and 1 fully hidden.
        scrollListener.onScroll(headerHeight, scrollY * 1.0f / headerHeight);
    }

    public void setOnScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    /**
     * Called from onScrollChanged: onClose at headerHeight, onTop at 0, and onScroll on every
     * change.
     */
    public interface ScrollListener {

        void onTop();

        void onScroll(int headerHeight, float offset);

        void onClose();
    }
}
