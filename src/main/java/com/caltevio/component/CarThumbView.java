/*
 * An ImageView with a checked flag: setChecked and toggle store it and redraw, and onDraw paints
 * the selection drawable over the whole view while checked. The flag is not added to the drawable
 * state, so it shows only through that overlay.
 */
package com.caltevio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.caltevio.activity.R;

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
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The overlay exists only in onDraw, so a redraw is needed for a change to appear.
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace);
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            // The drawable is looked up again on every checked draw and stretched over the full
            // view bounds, on top of the image.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.car_img_select_bg);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }
}
