/*
 * Shows compound drawables on a text view at one configurable size and with an optional tint, both
 * read from XML attributes or set in code. Every drawable path ends in the superclass
 * setCompoundDrawables after bounds are set. The public override also tints. The setSize and
 * per-side setters skip tinting and keep the other sides' current drawables.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privetor.activity.R;

public class DrawableTextView extends AppCompatTextView {

    // -1 means the drawable's intrinsic size is used
    private int drawableHeight;
    private int drawableWidth;
    // -1 means no tint
    private int tintColor;
    // false while the superclass constructor runs, before the fields above are read
    private boolean initialized;

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.drawableHeight = -1;
        this.drawableWidth = -1;
        this.tintColor = -1;
        // Attribute index 0 is read as height, 1 as tint and 2 as width; each falls back to -1
        // when absent, and dimensions are rounded to whole pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        float heightDimension = typedArray.getDimension(0, (float) this.drawableHeight);
        float widthDimension = typedArray.getDimension(2, (float) this.drawableWidth);
        this.tintColor = typedArray.getColor(1, this.tintColor);
        this.drawableWidth = Math.round(widthDimension);
        this.drawableHeight = Math.round(heightDimension);
        typedArray.recycle();
        // Re-applying the drawables that the superclass loaded from XML gives them the tint and
        // size, which the override could not apply while the fields were unset.
        this.initialized = true;
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Nullable
    private Drawable tintDrawable(@Nullable Drawable drawable) {
        // A tint of opaque white is the int -1, so it is treated as no tint.
        if (drawable != null && this.initialized && this.tintColor != -1) {
            // Wrapping lets setTint work through DrawableCompat on the drawable that is then
            // returned and used.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, this.tintColor);
        }
        return drawable;
    }

    private int dp2px(float f) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 13dp at density 1.5 gives
        // 19.5 + 0.5 = 20.
        return (int) ((f * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Calls the superclass directly, so drawables passed in here get bounds but no tint.
     */
    private void applyCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        setBounds(left);
        setBounds(top);
        setBounds(right);
        setBounds(bottom);
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private void setBounds(@Nullable Drawable drawable) {
        if (drawable == null) {
            return;
        }

        // Each axis falls back on its own: width -1 with height 48 gives intrinsic width by 48
        // pixels.
        drawable.setBounds(0, 0, drawableWidth == -1 ? drawable.getIntrinsicWidth() : drawableWidth, drawableHeight == -1 ? drawable.getIntrinsicHeight() : drawableHeight);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        left = tintDrawable(left);
        setBounds(left);

        top = tintDrawable(top);
        setBounds(top);

        right = tintDrawable(right);
        setBounds(right);

        bottom = tintDrawable(bottom);
        setBounds(bottom);

        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Sizes are in dp. Current drawables are re-bounded but not re-tinted, since any tint was
     * already applied when they were set.
     */
    public void setDrawableSize(float widthDp, float heightDp) {
        this.drawableWidth = dp2px(widthDp);
        this.drawableHeight = dp2px(heightDp);
        Drawable[] compoundDrawables = getCompoundDrawables();
        applyCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    public void setTopDrawable(@Nullable Drawable drawable) {
        // getCompoundDrawables returns left, top, right, bottom, so the other three sides are kept
        // as they are.
        Drawable[] compoundDrawables = getCompoundDrawables();
        applyCompoundDrawables(compoundDrawables[0],
                drawable,
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    public void setBottomDrawable(@Nullable Drawable drawable) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        applyCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                compoundDrawables[2],
                drawable);
    }

    public void setLeftDrawable(@Nullable Drawable drawable) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        applyCompoundDrawables(drawable,
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    public void setRightDrawable(@Nullable Drawable drawable) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        applyCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                drawable,
                compoundDrawables[3]);
    }
}
