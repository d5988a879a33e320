/*
 * Horizontal scroll view that reports each scroll position change to one registered listener,
 * passing itself with the new and old offsets, so other code can follow its scrolling.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scroll listener for HorizontalScrollView
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Holds one listener only; setting another replaces it, and null stops notifications.
     */
    private ScrollListener scrollListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSyncScrollListener(ScrollListener l) {

        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The view's own scroll handling runs first, then the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);

        //同步横向滑动效果
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
