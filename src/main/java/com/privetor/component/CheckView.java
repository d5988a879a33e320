/*
 * A FrameLayout wrapping one centred CheckedTextView, set up from the CheckView styleable
 * attributes, whose text colour and check-mark drawable follow its checked state. Taps on the
 * inner text view go to the listener given through setOnClickListener and then, if toggleOnClick
 * is set, flip the state. setChecked applies colour and drawable and notifies the
 * OnCheckChangedListener, and it does nothing when checkable is false.
 */
package com.privetor.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.privetor.activity.R;
import com.privetor.util.UiUtils;

public class CheckView extends FrameLayout {
    View.OnClickListener clickListener;
    OnCheckChangedListener checkChangedListener;
    boolean toggleOnClick = true;
    boolean checkable = true;
    CheckedTextView textView;
    @ColorInt
    int uncheckedTextColor;
    @ColorInt
    int checkedTextColor;
    Drawable uncheckedDrawable;
    Drawable checkedDrawable;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new CheckedTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setIncludeFontPadding(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(textView, params);
        // The text view wraps its width, so only taps on the text itself toggle. Taps on the frame
        // beside it reach the frame's own listener directly.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the state flips, so the external listener still sees the old state
                // through isChecked.
                if (null != clickListener) {
                    clickListener.onClick(v);
                }
                if (!toggleOnClick) {
                    return;
                }
                setChecked(!textView.isChecked());
            }
        });
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckView);
        // Attributes are read by raw index into R.styleable.CheckView, so these numbers must stay
        // in step with the attribute order declared for CheckView.
        toggleOnClick = a.getBoolean(0, true);
        checkable = a.getBoolean(1, true);

        // These defaults are opaque and apply when the colours are not set in XML.
        uncheckedTextColor = a.getColor(3, 0xFF333333);
        checkedTextColor = a.getColor(4, 0xFF2A8CFF);
        textView.setTextColor(uncheckedTextColor);
        // The 16 dp default is converted to pixels and applied in px, so it is not scaled a second
        // time.
        int txtSize = a.getDimensionPixelSize(9, UiUtils.dipToPx(context, 16));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        String text = a.getString(8);
        textView.setText(text);
        // Runs after checkable and the colours are read, so the initial state uses them; when
        // checkable is false the XML checked value is ignored. No change listener is set yet and
        // the state drawables are still null, so only the colour changes here. The check mark then
        // comes from attribute 7 on the next lines.
        setChecked(a.getBoolean(2, false));
        Drawable checkMarkDrawable = a.getDrawable(7);
        uncheckedDrawable = a.getDrawable(5);
        checkedDrawable = a.getDrawable(6);
        textView.setCheckMarkDrawable(checkMarkDrawable);
        a.recycle();
    }

    public boolean isChecked() {
        return textView.isChecked();
    }

    public String getText() {
        return textView.getText().toString();
    }

    public CheckedTextView getTextView() {
        return textView;
    }

    /**
     * The listener fires on every call while checkable, even when the state does not change.
     */
    public void setChecked(boolean checked) {
        if (!checkable) {
            return;
        }
        textView.setChecked(checked);
        if (checked) {
            textView.setTextColor(checkedTextColor);
            // A null state drawable leaves the current check mark in place.
            if (null != checkedDrawable) {
                textView.setCheckMarkDrawable(checkedDrawable);
            }
        } else {
            textView.setTextColor(uncheckedTextColor);
            if (null != uncheckedDrawable) {
                textView.setCheckMarkDrawable(uncheckedDrawable);
            }
        }
        if (null != checkChangedListener) {
            checkChangedListener.onCheckChanged(checked);
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    /**
     * Kept for forwarding from the inner text view and also set on the frame itself, so taps
     * beside the text call it without toggling.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
        super.setOnClickListener(l);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(boolean checkState);
    }
}
