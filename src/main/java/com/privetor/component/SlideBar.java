/*
 * Vertical letter index bar: it draws each string in letters in a row textHeight dp tall, maps
 * touches to a row, and reports the touched letter to a listener while a centered toast shows its
 * first character. dispatchTouchEvent updates touching and lastIndex, which onDraw and the move
 * handling read. setLetters also resizes the view's height through computeHeight. The hint toast
 * is built once per instance and cancelled on lift and on detach.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.ToastHelper;

public class SlideBar extends View {
    /**
     * True between a down event and an up or cancel; onDraw paints the dimmed background only
     * then.
     */
    private boolean touching = false;
    private OnTouchLetterChangeListener touchListener;
    /**
     * Public and replaceable; setLetters also resizes the view, but a direct assignment does not.
     */
    public String[] letters = new String[]{};
    private float textHeight = 20;
    private Paint paint = new Paint();
    private GradientDrawable backgroundDrawable;
    /**
     * Last letter shown in the hint. It is not cleared on lift, so a new gesture that starts on
     * the same first letter does not reshow the toast.
     */
    private String lastLetter;
    private Toast toast;
    TextView hintView;
    /**
     * Row index from the previous event, -1 before any touch, so MOVE can skip repeated rows.
     */
    private int lastIndex = -1;

    public SlideBar(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        // Builds the hint: a 90 dp square with white 70 sp text on a translucent orange rounded
        // background, shown as a short centered toast.
        FrameLayout layout = new FrameLayout(getContext());
        hintView = new TextView(getContext());
        hintView.setTextColor(Color.WHITE);
        hintView.setIncludeFontPadding(false);
        hintView.setTextSize(70);
        hintView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(UiUtils.dipToPx(getContext(), 90), UiUtils.dipToPx(getContext(), 90));
        GradientDrawable gdtemip = new GradientDrawable();
        gdtemip.setColor(0x7FFF6600);
        gdtemip.setCornerRadius(UiUtils.dipToPx(getContext(), 4));
        layout.setBackground(gdtemip);
        layout.addView(hintView, main_params);
        toast = new Toast(getContext());
        toast = ToastHelper.wrap(toast);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);

        // Translucent black fill drawn behind the letters while the bar is touched; its bounds are
        // set in onSizeChanged.
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0x55000000);
    }

    /**
     * Builds the same hint toast and background as the attribute constructor.
     */
    public SlideBar(Context context) {
        super(context);
        FrameLayout layout = new FrameLayout(getContext());
        hintView = new TextView(getContext());
        hintView.setTextColor(Color.WHITE);
        hintView.setIncludeFontPadding(false);
        hintView.setTextSize(70);
        hintView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(UiUtils.dipToPx(getContext(), 90), UiUtils.dipToPx(getContext(), 90));
        GradientDrawable gdtemip = new GradientDrawable();
        gdtemip.setColor(0x7FFF6600);
        gdtemip.setCornerRadius(UiUtils.dipToPx(getContext(), 4));
        layout.setBackground(gdtemip);
        layout.addView(hintView, main_params);
        toast = new Toast(getContext());
        toast = ToastHelper.wrap(toast);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0x55000000);
    }


    /**
     * Row height in pixels, converted from textHeight in dp.
     */
    private int toPixels(Context context) {
        return UiUtils.dipToPx(context, textHeight);
    }

    /**
     * Only the first character is shown. A repeat of the last shown letter returns early, so
     * moving between rows with the same first character does not reshow the toast.
     */
    private void showLetter(int position) {
        String letter = letters[position];
        if (letter.length() > 1) {
            letter = letter.substring(0, 1);
        }
        if (letter.equals(lastLetter)) {
            return;
        }
        lastLetter = letter;
        if (toast != null) {
            hintView.setText(letter);
            toast.show();
        }
    }

    /**
     * One row per letter plus one spare row: with 40 px rows and 26 letters, 40 * 27 = 1080 px.
     * onDraw starts the first letter one row down.
     */
    public int computeHeight(Context context, int letters) {
        int letterPixels = toPixels(context);
        return (letterPixels) * (letters + 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        // Row under the finger, scaled over the full height: y 540 in a 1080 px view with 26
        // letters gives (540 / 1080) * 26 = 13. Results outside 0..length-1, such as a y below the
        // bottom edge, are rejected below.
        int pos = (int) ((motionevent.getY() / getHeight()) * letters.length);
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // With no listener, nothing is reported or shown, not even the hint.
                if (touchListener != null && pos >= 0 && pos < letters.length) {
                    touchListener.onLetterTouched(motionevent, letters[pos]);
                    showLetter(pos);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Fires only when the row changes, so holding over one letter reports it once.
                if ((pos != lastIndex) && (touchListener != null) && (pos >= 0) && (pos < letters.length)) {
                    touchListener.onLetterTouched(motionevent, letters[pos]);
                    showLetter(pos);
                }
                lastIndex = pos;
                // Returns early, but lastIndex has already been stored just above.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (toast != null) {
                    toast.cancel();
                }
                // Unlike DOWN and MOVE, pos must be above 0 here, so lifting over the first letter
                // sends no callback.
                if (touchListener != null && pos > 0 && pos < letters.length) {
                    touchListener.onLetterTouched(motionevent, letters[pos]);
                }
                invalidate();
                break;
        }
        lastIndex = pos;
        // Every event is consumed, so the bar keeps receiving the whole gesture.
        return true;
    }

    protected void onDetachedFromWindow() {
        // Cancels a hint that is still showing so it does not outlive the view.
        if (toast != null) {
            toast.cancel();
        }
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) {
            return;
        }
        int width = getWidth();
        int letterPixels = toPixels(getContext());
        if (touching) {
            backgroundDrawable.draw(canvas);
        }
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        // Letter size is half the bar width; each letter is centered horizontally using
        // measureText.
        paint.setTextSize(width / 2f);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Vertical offset within a row: with 40 px rows, a 30 px font height and 5 dp as 10 px,
        // textX is 20 and baseline is (20 + 40) / 2 - 20 = 10, so letter i is drawn at 10 + 40 *
        // (i + 1).
        int textX = letterPixels - fontHeight + UiUtils.dipToPx(getContext(), 5);
        int baseline = (textX + letterPixels) / 2;
        baseline = baseline - textX;
        for (int i = 0; i < letters.length; i++) {
            float left = (width / 2f) - (paint.measureText(letters[i]) / 2);
            canvas.drawText(letters[i], left, baseline + (letterPixels * (i + 1)), paint);
        }
    }

    protected void onSizeChanged(int i, int j, int k, int l) {
        super.onSizeChanged(i, j, k, l);
        // The bounds must cover the whole view for backgroundDrawable to fill it when onDraw draws
        // it.
        backgroundDrawable.setBounds(0, 0, i, j);
        backgroundDrawable.setCornerRadius(UiUtils.dipToPx(getContext(), 2));
    }

    /**
     * Needs layout params already set by a parent or by inflation, because it writes their height.
     * A null array leaves the height unchanged, and onDraw then draws nothing.
     */
    public void setLetters(String[] strings) {
        letters = strings;
        if (strings != null) {
            int letterNum = strings.length;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = computeHeight(getContext(), letterNum);
            setLayoutParams(layoutParams);
        }
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener ontouchletterchangelistener) {
        touchListener = ontouchletterchangelistener;
    }

    /**
     * Changes the row height used for drawing only; the view's height is recomputed only in
     * setLetters, so call that afterwards to resize.
     */
    public void setTextHeight(float textSize) {
        textHeight = textSize;
        invalidate();
    }

    /**
     * Receives the raw MotionEvent with the letter, for down, row-changing moves, and up or
     * cancel.
     */
    public interface OnTouchLetterChangeListener {
        void onLetterTouched(MotionEvent motionEvent, String string);
    }

}
