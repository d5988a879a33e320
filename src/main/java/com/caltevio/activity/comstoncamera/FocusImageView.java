/*
 * Shows a focus marker centred on a touched point, then swaps it for a success or failure image.
 * showAt places, animates and shows the view and hides it after 3.5 seconds; showFocusSuccess or
 * showFocusFail change the image and schedule hiding after 1 second through the same Handler.
 */
package com.caltevio.activity.comstoncamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltevio.activity.R;

public class FocusImageView extends ImageView {

    /**
     * Marks an image that was not supplied; showAt throws while any of the three ids holds it.
     */
    private static final int NO_RESOURCE = -1;
    private int focusResId = NO_RESOURCE;
    private int focusFailResId = NO_RESOURCE;
    private int focusSuccessResId = NO_RESOURCE;
    private Animation showAnimation;
    private Handler handler;

    /**
     * Views built in code start hidden but get no image ids, so showAt on them always throws.
     */
    public FocusImageView(Context context) {
        super(context);
        this.showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
        this.setVisibility(GONE);
        handler = new Handler();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
        handler = new Handler();
        // Index 0 is taken as the focus image, 1 as failure and 2 as success, so the styleable's
        // attribute order must match.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        focusResId = typedArray.getResourceId(0, NO_RESOURCE);
        focusFailResId = typedArray.getResourceId(1, NO_RESOURCE);
        focusSuccessResId = typedArray.getResourceId(2, NO_RESOURCE);
        typedArray.recycle();
    }

    public void showAt(Point pos) {
        if(focusResId == NO_RESOURCE || focusFailResId == NO_RESOURCE || focusSuccessResId == NO_RESOURCE) {
            throw new IllegalStateException("focus image is null");
        }
        // The margins centre the view on pos using its current size, so the parent must be a
        // RelativeLayout; a view not yet measured has size 0 and its corner lands on pos.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        layoutParams.topMargin = (pos.y - this.getHeight() / 2);
        layoutParams.leftMargin = (pos.x - this.getWidth() / 2);
        this.setLayoutParams(layoutParams);
        this.setVisibility(VISIBLE);
        setImageResource(focusResId);

        startAnimation(showAnimation);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FocusImageView.this.setVisibility(GONE);
            }
        }, 3500L);
    }

    public void showFocusFail() {
        setImageResource(focusFailResId);
        handler.removeCallbacks(null, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FocusImageView.this.setVisibility(GONE);
            }
        }, 1000L);
    }

    public void showFocusSuccess() {
        setImageResource(focusSuccessResId);
        handler.removeCallbacks(null, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FocusImageView.this.setVisibility(GONE);
            }
        }, 1000L);
    }
}
