/*
 * A GridView that reports a height tall enough for all its rows instead of a fixed viewport, so it
 * can sit inside a scrolling parent that does the scrolling.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不可以滚动的GirviewView
 */

public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST 2048, which makes the grid measure its
        // rows and take their total height, capped at 2048 px.
        int expandSpec = MeasureSpec.makeMeasureSpec(2048,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
