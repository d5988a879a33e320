/*
 * Lays children out left to right in rows that wrap when the next child would pass the offered
 * width. onMeasure measures each child without limits, and placeChild works out its bounds from
 * the previous child's right edge and the shared cursor fields. The bounds are stored in
 * childBounds, and onLayout only applies them. Gaps are held in dp and converted with
 * UiUtils.dipToPx each time they are used. Placement reads the previous child's stored bounds, so
 * children must be placed in index order within one measure pass.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privetor.util.UiUtils;

import java.util.Hashtable;

public class ChannelLinearLayout extends ViewGroup {
    /**
     * Pixel rectangle of one child relative to this layout, written in onMeasure and read in
     * onLayout.
     */
    private static class CellBounds {
        int bottom;
        int left;
        int right;
        int top;
    }

    int cursorRight;

    int cursorX;

    /**
     * Top of the current row; reset to 0 at the start of each measure pass.
     */
    int rowTop;

    /**
     * Lowest bottom edge of any child placed so far in the current pass.
     */
    int contentHeight;

    /**
     * Gaps in dp, default 8, converted to pixels only when a child is placed.
     */
    private int marginWidth = 8;

    private int marginHeight = 8;

    public int getMarginHeight() {
        return this.marginHeight;
    }

    public int getMarginWidth() {
        return this.marginWidth;
    }

    /**
     * Keyed by child view; onLayout logs an error for any child with no entry.
     */
    Hashtable<View, CellBounds> childBounds = new Hashtable<View, CellBounds>();

    public ChannelLinearLayout(Context context) {
        super(context);
    }

    public ChannelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Index 0 starts at 0; later children start at the previous right edge plus the gap. Example:
     * previous right 100 px with an 8 dp gap at density 2 gives a left of 116.
     */
    private int computeLeft(int childIndex) {
        if (childIndex > 0) {
            View lastView = getChildAt(childIndex - 1);
            return childBounds.get(lastView).right + UiUtils.dipToPx(getContext(), marginWidth);
        }
        return 0;
    }
    private CellBounds placeChild(int childIndex, int childWidth, int childHeight, int maxWidth) {
        CellBounds newBounds = new CellBounds();
        cursorX = computeLeft(childIndex);
        cursorRight = cursorX + childWidth;
        // A child that does not fit moves to x 0 on a new row. A child wider than maxWidth keeps
        // its full width and overflows. If that happens to child 0, the first row starts one gap
        // below 0. The next child then continues from this child's right edge.
        if (cursorRight > maxWidth) {
            cursorX = 0;
            cursorRight = 0 + childWidth;
            // The new row starts marginHeight below the bottom of the previous row.
            rowTop = contentHeight + UiUtils.dipToPx(getContext(), marginHeight);
        }
        int cursorBottom = rowTop + childHeight;
        // Keeps the lowest child bottom placed so far.
        contentHeight = Math.max(contentHeight, cursorBottom);
        newBounds.left = cursorX;
        newBounds.top = rowTop;
        newBounds.right = cursorRight;
        newBounds.bottom = cursorBottom;
        return newBounds;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View someChild = getChildAt(i);
            CellBounds someChildBounds = childBounds.get(someChild);
            if (someChildBounds != null)
                someChild.layout(someChildBounds.left, someChildBounds.top, someChildBounds.right, someChildBounds.bottom);
            else
                Log.i("MyLayout", "error");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED parent width this size may be 0, and then every child wraps onto its
        // own row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        rowTop = 0;
        contentHeight=0;
        for (int i = 0; i < count; i++) {
            View someChild = getChildAt(i);
            // Both specs are UNSPECIFIED with size 0, so each child reports the size it wants,
            // whatever this layout's width is.
            someChild.measure(0,0);
            CellBounds newBounds = placeChild(i, someChild.getMeasuredWidth(),
                    someChild.getMeasuredHeight(),maxWidth);
            childBounds.put(someChild, newBounds);
        }
        // Width is always the full offered size; height is the lowest child bottom, or 0 with no
        // children.
        setMeasuredDimension(maxWidth, contentHeight);
    }

    public void setMarginHeight(int marginHeight) {
        this.marginHeight = marginHeight;
    }

    public void setMarginWidth(int marginWidth) {
        this.marginWidth = marginWidth;
    }
}
