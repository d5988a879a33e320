/*
 * All three constructors end in the three-argument one, which only passes the arguments on to
 * RelativeLayout, so subclasses build their own content. Each setter returns the layout, so calls
 * can be chained, e.g. setEmptyText(...).setEmptyImage(...).
 */
package com.privetor.component.refresh.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The view a refresh list shows when it has nothing to list. Subclasses decide how the text,
 * the second line and the picture are shown (or that they are not).
 */
public abstract class NoDataLayout extends RelativeLayout {

    public NoDataLayout(Context context) {
        this(context, null);
    }

    public NoDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract NoDataLayout setEmptyText(String text);

    public abstract NoDataLayout setEmptySubText(String subText);

    public abstract NoDataLayout setEmptyImage(int resId);
}
