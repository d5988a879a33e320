/*
 * ViewDragHelper moves only the surface, clamped horizontally between closed (left at padding
 * left) and open (shifted left by the menu's width). After every move, placeBottom lays the menu
 * out again beside or under it. Status is read from the surface's position. Listeners hear only
 * when it reaches Open or Close, either at once after a jump or from computeScroll when an
 * animated settle ends. onLayout reapplies the open offset so a relayout does not snap an open row
 * shut.
 */
package com.privetor.component.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that swipes left to reveal its action buttons. The last child is the surface (the
 * row itself); the child before it is the menu, revealed on the right edge. With ShowMode.PullOut
 * the menu slides in with the surface; with LayDown it lies still under it.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {Middle, Open, Close}

    public enum ShowMode {LayDown, PullOut}

    /** Told when a row has finished opening or closing. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    /**
     * Last status reported to listeners. It starts as Close and is left unchanged while the row is
     * between positions.
     */
    private Status lastStatus = Status.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public View getSurfaceView() {
        // Children are counted from the end, so any earlier children are left alone.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    /** How far the surface moves to open: the menu's width. */
    private int getDragDistance() {
        // Zero when there is no menu, which makes the open and closed positions the same.
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only exact positions count. With padding 0 and a 180 px menu, left 0 is Close, -180 is Open,
     * and anything else, such as -90, is Middle.
     */
    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return Status.Close;
        }
        int left = surface.getLeft();
        if (left == getPaddingLeft()) {
            return Status.Close;
        }
        if (left == getPaddingLeft() - getDragDistance()) {
            return Status.Open;
        }
        return Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurfaceTo(getPaddingLeft() - getDragDistance(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurfaceTo(getPaddingLeft(), smooth);
    }

    private void moveSurfaceTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns false when no animation is needed, for example when the
        // surface is already there. The jump branch then still places the menu and reports the
        // status.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Offsets by the difference, so the surface keeps its width and top.
            surface.offsetLeftAndRight(left - surface.getLeft());
            placeBottom();
            dispatchStatus();
        }
    }

    /** Keeps the menu beside the surface's right edge (PullOut) or fixed on the right (LayDown). */
    private void placeBottom() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null) {
            return;
        }
        int right = getWidth() - getPaddingRight();
        // PullOut puts the menu's left at the surface's right edge, so the menu travels with it.
        // LayDown keeps the menu flush with the right padding, uncovered as the surface slides
        // left.
        int left = showMode == ShowMode.PullOut ? surface.getRight() : right - bottom.getMeasuredWidth();
        bottom.layout(left, surface.getTop(), left + bottom.getMeasuredWidth(), surface.getBottom());
    }

    private void dispatchStatus() {
        Status status = getOpenStatus();
        // Middle is never reported and repeats are dropped, so computeScroll may call this on
        // every frame.
        if (status == lastStatus || status == Status.Middle) {
            return;
        }
        lastStatus = status;
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (status == Status.Open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout puts the surface back at its closed position here, so an open row is shifted
        // again by the menu's width.
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null && lastStatus == Status.Open) {
            surface.offsetLeftAndRight(getPaddingLeft() - getDragDistance() - surface.getLeft());
        }
        placeBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // ViewDragHelper decides whether a horizontal drag starts; until it does, children such as
        // buttons get the touches.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getBottomView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // True keeps the rest of the gesture coming here once the drag belongs to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the settle animation one step; when it has finished, the final
        // status goes out.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dispatchStatus();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface can be dragged, and only while swiping is enabled.
            return swipeEnabled && child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper take a horizontal drag even when it begins on a
            // clickable child.
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the surface between fully open and closed, so it never moves right of its
            // resting place.
            int min = getPaddingLeft() - getDragDistance();
            return Math.max(min, Math.min(getPaddingLeft(), left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Moves the menu along on every drag step.
            placeBottom();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int openLeft = getPaddingLeft() - getDragDistance();
            // Any leftward fling opens and any rightward fling closes; with no velocity, the row
            // opens once past halfway. With a 180 px menu and padding 0, a release at -100 opens
            // (below -90), and one at -80 closes.
            boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < getPaddingLeft() - getDragDistance() / 2);
            // The settle animates through computeScroll, which reports the status when it stops.
            dragHelper.settleCapturedViewAt(open ? openLeft : getPaddingLeft(), releasedChild.getTop());
            invalidate();
        }
    }
}
