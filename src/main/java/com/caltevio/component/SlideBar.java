/*
 * Draws a vertical bar of letter strings and maps touches to letters. Each one is reported to an
 * OnLetterTouchListener, and the current letter flashes in a centered toast. setLetters stores the
 * array and sizes the view to one 20dp item per letter plus one extra item. onDraw places letters
 * at that fixed item height, while dispatchTouchEvent divides the view's actual height evenly
 * among the letters. The touching flag is set on down and cleared on any action other than move;
 * it controls the dimmed background in onDraw.
 */
package com.caltevio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevio.util.ViewUtils;

public class SlideBar extends View {
	private Paint paint = new Paint();
	private OnLetterTouchListener listener;
	private boolean touching = false;
	/**
	 * Starts as an empty array, not null, so drawing and touch handling have something to read
	 * before setLetters runs.
	 */
	public String[] letters = new String[0];
	
	public SlideBar(Context context) {
		super(context);
		// Both constructors build the same hint: a 90dp square with a translucent background and
		// large centered white text, wrapped in a short toast at screen center.
		FrameLayout layout = new FrameLayout(getContext());
		hintText = new TextView(getContext());
		hintText.setTextColor(Color.WHITE);
		hintText.setIncludeFontPadding(false);
		hintText.setTextSize(70);
		hintText.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dip2px(getContext(), 90), ViewUtils.dip2px(getContext(),90));
		layout.setBackgroundColor(0x7FFF6600);
		layout.addView(hintText,params);
		toast = new Toast(getContext());
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout layout = new FrameLayout(getContext());
		hintText = new TextView(getContext());
		hintText.setTextColor(Color.WHITE);
		hintText.setIncludeFontPadding(false);
		hintText.setTextSize(70);
		hintText.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dip2px(getContext(), 90), ViewUtils.dip2px(getContext(),90));
		layout.setBackgroundColor(0x7FFF6600);
		layout.addView(hintText,params);
		toast = new Toast(getContext());
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void setLetters(String[] letters) {
		this.letters = letters;
		if (letters != null) {
			int  count = letters.length;
			// This needs layout params, which a view gets once it is inflated or added to a
			// parent. Example: 26 letters give 27 items of 20dp, so the height is 540dp.
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.height = computeBarHeight(getContext(), count);
			setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A null or empty array draws nothing, not even the touch background.
		if (letters==null||letters.length==0) {
			return;
		}
		int w = getWidth();
		int h = getItemHeight(getContext());
		if (touching) {
			canvas.drawColor(Color.parseColor("#55000000"));
		}
		paint.setColor(android.graphics.Color.BLACK);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setTextSize(w / 2f);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The text size is half the width, and topLetterHeight is the font's full line height.
		// Example: h=60px, line height 30px and 5dp=15px give letterHeight=60-(30-15)=45 and
		// offset=105/2-45=7. Letter i then has its baseline at (i+1)*60+7.
		int topLetterHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int letterHeight = h - (topLetterHeight - ViewUtils.dip2px(getContext(), 5f));
		int offset = (letterHeight + h) / 2 - letterHeight;
		for (int i = 0; i < letters.length; i++) {
			// Centers each letter by moving left of the middle by half its measured width.
			float xPos = w / 2f - paint.measureText(letters[i]) / 2;
			canvas.drawText(letters[i], xPos, (i+1)*h + offset, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The index scales Y across the whole view height. Example: 20 letters on a 400px view
		// with y=130 give 6.5, which truncates to 6. A Y outside the view can give an index
		// outside 0..length-1, which the range checks skip.
		int index = (int) ((event.getY() / getHeight()) * letters.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				// touching is set whatever the index, but the hint and the redraw happen only when
				// a listener is set and the index is in range.
				if (listener != null && (index >= 0 && index < letters.length)) {
					listener.onLetterTouched(event, letters[index]);
					updateHint(index);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (listener != null && (index >= 0 && index < letters.length)) {
					listener.onLetterTouched(event, letters[index]);
					updateHint(index);
				}
				break;

			// Up, cancel and every other action end the touch. The toast is cancelled and
			// invalidate redraws without the dim background.
			default:
				touching = false;
				if (toast != null) {
					toast.cancel();
				}
				if (listener != null && (index > 0 && index < letters.length)) {
					listener.onLetterTouched(event, letters[index]);
				}
				invalidate();
		}
		// Returning true consumes the whole gesture, so the bar keeps getting the move and up
		// events after the down.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the hint so the toast does not stay visible after the bar leaves the window.
		if (toast != null) {
			toast.cancel();
		}
		super.onDetachedFromWindow();
	}

	private String lastLetter;
	TextView hintText;
	private Toast toast;
	/**
	 * Shows the toast only when the letter differs from the last one shown, so moving within one
	 * letter does not show it again. lastLetter is never cleared, so touching the same letter
	 * first in a new gesture shows no toast.
	 */
	private void updateHint(int index) {
		String l = letters[index];
		if(!l.equals(lastLetter)){
			lastLetter = l;
			if (toast!=null) {
				hintText.setText(l);
				toast.show();
			}
		}
	}

	public interface OnLetterTouchListener {
		public void onLetterTouched(MotionEvent ev, String letter);
	}

	public void setOnTouchLetterChangeListenner(OnLetterTouchListener listener) {
		this.listener = listener;
	}

	private static int getItemHeight(Context context){
		return ViewUtils.dip2px(context, 20);
	}

	public static int computeBarHeight(Context context, int letterCount){
		return getItemHeight(context) * (letterCount+1);
	}


}
