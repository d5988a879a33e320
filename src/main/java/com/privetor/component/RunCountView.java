/*
 * Shows a number as a row of digit slots with thousands commas and animates each slot rolling up
 * to its target digit. toDigits splits a value into digits, least significant first. setDigits and
 * rollDigits both walk that list from the right end of the inflated row, mapping slot i to child
 * 12 - i and giving slots 3, 7 and 11 to commas. Each digit slot holds two stacked TextViews that
 * rollDigit swaps in turn, posting one animation per step on the caller's Handler.
 */
package com.privetor.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.AppUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动数字
 */

public class RunCountView extends FrameLayout {
    /**
     * Inflated row of children: digit slots are FrameLayouts holding tv1 and tv2, and comma slots
     * are plain TextViews.
     */
    private LinearLayout container;
    /**
     * Stored style values; they reach the slots only when setTextColor or setTextSize runs, not at
     * construction.
     */
    private int textColor = 0xFFFF6600;
    private int textSize = 36;
    /**
     * Base roll length in milliseconds; rollDigits adds 200 ms times the slot's child index.
     */
    private int rollTime = 400;
    private String type;

    public RunCountView(Context context) {
        this(context, null);
    }

    public RunCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent, so layout_ attributes on the layout's root are dropped and
        // addView gives it default FrameLayout params.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.run_count_view, null);
        addView(container);
    }

    /**
     * Splits num into decimal digits, least significant first: 1203 gives [3, 0, 2, 1]. Zero and
     * negative values give an empty list, since the loop needs num >= 1.
     */
    public static List<Long> toDigits(long num) {
        List<Long> list = new ArrayList<>();
        while (num >= 1) {
            list.add(num % 10);
            num = num / 10;
        }
        return list;
    }

    /**
     * Rolls one slot forward from its shown digit to stop over duration ms, taking one step per
     * digit passed through.
     */
    private void rollDigit(FrameLayout container, long stop, int duration, Handler handler) {
        final TextView tv1 = (TextView) container.findViewById(R.id.tv1);
        final TextView tv2 = (TextView) container.findViewById(R.id.tv2);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        int start;
        //确定开始数字
        if (tv1.getY() >= tv2.getY()) {
            start = AppUtils.toIntLimit(tv1.getText().toString());
        } else {
            start = AppUtils.toIntLimit(tv2.getText().toString());
        }
        // Rolling only goes upward, so a lower or equal target wraps through 9: start 7 and stop 3
        // become 7 and 13, giving six steps 8, 9, 0, 1, 2, 3. Equal digits make a full ten-step
        // turn. This also keeps stop - start above zero for the division below.
        if (stop <= start) {
            stop += 10;
        }
        //确定时长
        final long step = duration / (stop - start);

        int index = 0;
        // One delayed task per step, the k-th starting at k * step; finalDigit folds wrapped
        // values back to 0-9.
        for (int digit = start + 1; digit <= stop; digit++) {
            final int finalDigit = digit % 10;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the task runs, since the previous step's slide animations
                    // move the two views: the lower one slides out upward, and the other takes the
                    // next digit and slides in.
                    if (tv1.getY() >= tv2.getY()) {
                        YoYo.with(Techniques.SlideOutUp)
                                .duration(step)
                                .playOn(tv1);
                        tv2.setText(finalDigit + "");
                        YoYo.with(Techniques.SlideInUp)
                                .duration(step)
                                .playOn(tv2);
                    } else {
                        YoYo.with(Techniques.SlideOutUp)
                                .duration(step)
                                .playOn(tv2);
                        tv1.setText(finalDigit + "");
                        YoYo.with(Techniques.SlideInUp)
                                .duration(step)
                                .playOn(tv1);
                    }
                }
            }, index * step);
            index++;
        }
    }

    /**
     * Shows the comma TextView at slot pos, counted from the right like the digit slots.
     */
    private void setComma(int pos) {
        TextView tv = (TextView) container.getChildAt(12 - pos);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Sets digit text at once without animation, writing only tv1 of each slot. Trace for [4, 3,
     * 2, 1] (1234): four digits need one comma, so there are five slots; slots 0-2 get 4, 3 and 2,
     * slot 3 shows the comma, and slot 4 gets 1. Slots beyond the number keep their previous text.
     */
    public void setDigits(List<Long> digits) {
        int size = digits.size();
        int commaCount = 0;         //逗号个数
        // 4-6 digits take one comma, 7-9 take two, and 10 or more take three; 10 digits plus 3
        // commas reach slot 12, child 0.
        if (size > 3 && size < 7) {
            commaCount = 1;
        }
        if (size > 6 && size < 10) {
            commaCount = 2;
        }
        if (size > 9) {
            commaCount = 3;
        }
        int maxDigitCount = size + commaCount;      //最大位数数量

        int digitIndex = 0;
        for (int i = 0; i < maxDigitCount; i++) {
            switch (commaCount) {
                case 1:
                    if (i == 3) {
                        setComma(i);
                        // Cancels the increment at the end of the loop, so a comma slot consumes
                        // no digit.
                        digitIndex--;
                    } else {
                        FrameLayout item = (FrameLayout) container.getChildAt(12 - i);
                        TextView tv1 = (TextView) item.findViewById(R.id.tv1);
                        tv1.setText(digits.get(digitIndex).toString());
                    }
                    break;
                case 2:
                    if (i == 3 || i == 7) {
                        setComma(i);
                        digitIndex--;
                    } else {
                        FrameLayout item = (FrameLayout) container.getChildAt(12 - i);
                        TextView tv1 = (TextView) item.findViewById(R.id.tv1);
                        tv1.setText(digits.get(digitIndex).toString());
                    }
                    break;
                case 3:
                    if (i == 3 || i == 7 || i == 11) {
                        setComma(i);
                        digitIndex--;
                    } else {
                        FrameLayout item = (FrameLayout) container.getChildAt(12 - i);
                        TextView tv1 = (TextView) item.findViewById(R.id.tv1);
                        tv1.setText(digits.get(digitIndex).toString());
                    }
                    break;
                default:
                    FrameLayout item = (FrameLayout) container.getChildAt(12 - i);
                    TextView tv1 = (TextView) item.findViewById(R.id.tv1);
                    tv1.setText(digits.get(digitIndex).toString());
            }
            digitIndex++;
        }

    }

    /**
     * Same slot walk as setDigits, but each digit slot rolls to its target through rollDigit. All
     * rolls start together, and durations grow to the right: with rollTime 400, child 10 takes 400
     * + 200 * 10 = 2400 ms and the ones slot, child 12, takes 2800 ms, so the ones digit finishes
     * last.
     */
    public void rollDigits(List<Long> digits, Handler handler) {
        int size = digits.size();
        int commaCount = 0;         //逗号个数
        if (size > 3 && size < 7) {
            commaCount = 1;
        }
        if (size > 6 && size < 10) {
            commaCount = 2;
        }
        if (size > 9) {
            commaCount = 3;
        }
        int maxDigitCount = size + commaCount;      //最大位数数量
        int digitIndex = 0;
        for (int i = 0; i < maxDigitCount; i++) {
            boolean isComma = false;
            switch (commaCount) {
                case 1:
                    if (i == 3) {
                        setComma(i);
                        digitIndex--;
                        isComma = true;
                    }
                    break;
                case 2:
                    if (i == 3 || i == 7) {
                        setComma(i);
                        digitIndex--;
                        isComma = true;
                    }
                    break;
                case 3:
                    if (i == 3 || i == 7 || i == 11) {
                        setComma(i);
                        digitIndex--;
                        isComma = true;
                    }
                    break;
            }
            if (!isComma) {
                FrameLayout item = (FrameLayout) container.getChildAt(12 - i);
                //更新时长
                rollDigit(item, digits.get(digitIndex), rollTime + 200 * (12 - i), handler);
            }
            digitIndex++;
        }
    }

    public int getRollTime() {
        return rollTime;
    }

    public void setRollTime(int rollTime) {
        this.rollTime = rollTime;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Walks all children, skipping the comma TextViews, and colors both views of each digit
        // slot so the incoming view of a roll matches.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (!(container.getChildAt(i) instanceof FrameLayout)) {
                continue;
            }
            FrameLayout item = (FrameLayout) container.getChildAt(i);
            TextView tv1 = (TextView) item.findViewById(R.id.tv1);
            tv1.setTextColor(textColor);
            TextView tv2 = (TextView) item.findViewById(R.id.tv2);
            tv2.setTextColor(textColor);
        }

    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Same walk as setTextColor; the size is applied in dip to both views of each digit slot.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (!(container.getChildAt(i) instanceof FrameLayout)) {
                continue;
            }
            FrameLayout item = (FrameLayout) container.getChildAt(i);
            TextView tv1 = (TextView) item.findViewById(R.id.tv1);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            TextView tv2 = (TextView) item.findViewById(R.id.tv2);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    public void setType(String type) {
        this.type = type;
    }
}
