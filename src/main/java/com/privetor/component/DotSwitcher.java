/*
 * A horizontal row of page-indicator dots, built as ImageViews by initDots, where setSelect
 * highlights one by swapping background drawables. setDotDrawables picks the focused and unfocused
 * resources, and zero values fall back to dots_focused and dots_unfocused the next time setSelect
 * runs. initDots must run before setSelect, because dots is null until then.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.privetor.activity.R;
import com.privetor.util.AppUtils;

public class DotSwitcher extends LinearLayout {
    private ImageView[] dots;
    private int unfocusedRes;
    private int focusedRes;

    public DotSwitcher(Context context) {
        super(context);
    }

    public void initDots(int count, int margin) {
        removeAllViews();
        dots = new ImageView[count];
        // With count 0 the row stays empty and dots is an empty array, so later setSelect calls
        // change nothing.
        if (count <= 0) {
            return;
        }
        float density = AppUtils.getDensity(getContext());
        // Margin in dp, truncated to pixels: 5 at density 1.5 gives 7.
        int s = (int) (margin * density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dots[i] = dot;
            LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            params.rightMargin = s;
            params.leftMargin = s;
            // Fixed 4 dp vertical margin, rounded: at density 1.5 this is 6.5, cast to 6.
            int v = (int) (4 * density + 0.5);
            params.topMargin = params.bottomMargin = v;
            // Always the built-in unfocused drawable at first; setSelect(0) right after applies
            // the chosen resources.
            dot.setBackgroundResource(R.drawable.dots_unfocused);
            addView(dot, params);
        }
        setSelect(0);
    }

    /**
     * Takes effect at the next setSelect, which initDots also calls.
     */
    public void setDotDrawables(@DrawableRes int foucusedRes, @DrawableRes int unfocusedRes) {
        this.focusedRes = foucusedRes;
        this.unfocusedRes = unfocusedRes;
    }

    /**
     * An index outside 0 to count minus 1 leaves every dot unfocused.
     */
    public void setSelect(int i) {
        if (focusedRes == 0) {
            focusedRes = R.drawable.dots_focused;
        }
        if (unfocusedRes == 0) {
            unfocusedRes = R.drawable.dots_unfocused;
        }
        for (int j = 0; j < dots.length; j++) {
            if (j == i) {
                dots[j].setBackgroundResource(focusedRes);
            } else {
                dots[j].setBackgroundResource(unfocusedRes);
            }
        }
    }

    public DotSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
