/*
 * Reports every scroll position change of this ScrollView to one optional listener, passing the
 * new and previous offsets.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollChangedScrollView extends ScrollView {
    /**
     * Single listener slot: setScrollViewListener replaces it, and passing null stops callbacks.
     */
    private OnScrollChangedListener scrollListener;

    public ScrollChangedScrollView(Context context) {
        super(context);
    }

    public ScrollChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollChangedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int px, int py) {
        // The base version runs before the listener is notified, so the platform's own scroll
        // handling is already done when the listener runs.
        super.onScrollChanged(x, y, px, py);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, px, py);
        }
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangedListener {
        /**
         * 滑动过程回调
         *
         * @param scrollView ScrollChangedScrollView
         * @param x          新滑动位置
         * @param y          新滑动位置
         * @param px         原位置
         * @param py         原位置
         */
        void onScrolled(ScrollChangedScrollView scrollView, int x, int y, int px, int py);
    }
}
