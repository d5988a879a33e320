/*
 * Builds both children in the constructor: a 48 dp square image button pinned left and vertically
 * centred, and a 17 sp title centred in the whole bar. Callers set the title through getMidView
 * and attach a click listener through getLeftButton. The button stays hidden until showBackButton
 * gives it its icon.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;

/**
 * The title bar the bottom-sheet screens build in code: a back button on the left and the title
 * in the middle.
 */
public class TabTitleBar extends RelativeLayout {

    private final ImageButton leftButton;
    private final TextView midView;

    public TabTitleBar(Context context) {
        super(context);
        // 48 dp converted to pixels for this screen's density.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        leftButton = new ImageButton(context);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        // Spoken label for accessibility, since the button carries no text.
        leftButton.setContentDescription("返回");
        // INVISIBLE, not GONE, so the button keeps its slot on the left.
        leftButton.setVisibility(View.INVISIBLE);
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftButton, leftParams);

        midView = new TextView(context);
        midView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        midView.setTextColor(Color.parseColor("#333333"));
        midView.setGravity(Gravity.CENTER);
        LayoutParams midParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the bar itself, not in the space right of the button, so the title stays in
        // the middle whether or not the button shows.
        midParams.addRule(CENTER_IN_PARENT);
        addView(midView, midParams);
    }

    /** Shows the back arrow on the left button. */
    public void showBackButton() {
        leftButton.setImageResource(R.drawable.left_arrow);
        leftButton.setVisibility(View.VISIBLE);
    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public TextView getMidView() {
        return midView;
    }
}
