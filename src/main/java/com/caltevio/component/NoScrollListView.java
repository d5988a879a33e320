/*
 * A ListView that reports a height tall enough for all its rows instead of a fixed viewport, so it
 * can sit inside a scrolling parent that does the scrolling.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不可以滚动的ListView
 */

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST 65536, which makes the list measure its
        // rows and take their total height, capped at 65536 px.
        int expandSpec = MeasureSpec.makeMeasureSpec(65536,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
