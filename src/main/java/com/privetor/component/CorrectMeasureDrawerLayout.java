/*
 * Rewrites both measure specs as EXACTLY with the offered sizes before passing them to
 * LooseGravityLimitDrawerLayout's measure. A wrap_content or unspecified spec from the parent is
 * therefore measured as an exact size. closeMore is only stored and read back through its getter
 * and setter.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;

public class CorrectMeasureDrawerLayout extends LooseGravityLimitDrawerLayout {
    private boolean scrollEnabled;
    private boolean closeMore = false;
    private float offset;

    public boolean isCloseMore() {
        return closeMore;
    }

    public void setCloseMore(boolean closeMore) {
        this.closeMore = closeMore;
    }

    public CorrectMeasureDrawerLayout(Context context) {
        super(context);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec whose size is 0 becomes EXACTLY 0.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
