/*
 * An ImageView that also acts as a Checkable: setChecked stores the flag and calls invalidate, and
 * onDraw then paints the car_img_select_bg drawable over the image, stretched across the whole
 * view, while the flag is set. toggle flips the flag through setChecked, so it redraws too.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.privetor.activity.R;

// 带选中显示的ImageView
public class CarThumbView extends ImageView implements Checkable {
    private boolean checked;
    public CarThumbView(Context context) {
        this(context, null);
    }

    public CarThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Returns the parent state unchanged, so the checked flag is not added to the drawable
        // state and state-list drawables do not react to it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        return drawableState;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            // Fetched on each draw while checked; the bounds are reset to the current size each
            // time, so the overlay follows size changes.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.car_img_select_bg);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
