/*
 * Builds a vertical list of tappable rows from strings, each made of a grade label and the item
 * text. The three lists of views are filled in step, so index i in each one belongs to row i.
 * Tapping a row calls setState, which colors that row orange, resets every other row, reports the
 * grade label and index to the listener, and then records checkedIndex. setItems must run before
 * setState, which reads the lists it builds.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.privetor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckGroup extends LinearLayout {

    /**
     * Row i takes label i, so setItems accepts at most four items.
     */
    String[] gradeLabels = new String[]{"优:","良:","中:","差:"};

    List<TextView> gradeViews;

    List<TextView> itemViews;

    List<View> rowViews;

    List<String> items;

    OnCheckChangeListener checkChangeListener;

    /**
     * -1 means no row has been chosen yet.
     */
    int checkedIndex = -1;

    public CheckGroup(Context context) {
        super(context);
        initOrientation(context);
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation(context);
    }

    public CheckGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation(context);
    }

    private void initOrientation(Context context) {
        setOrientation(CheckGroup.VERTICAL);
    }

    public void setItems(List<String> items) {
        this.items = items;
        gradeViews = new ArrayList<>();
        itemViews = new ArrayList<>();
        rowViews = new ArrayList<>();
        // Each call makes new lists and adds a new row view for every item.
        for (int i = 0; i < this.items.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(this.items.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView gradeLabel = new TextView(getContext());
            gradeLabel.setText(gradeLabels[i]);
            gradeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            gradeLabel.setGravity(Gravity.CENTER_VERTICAL);
            gradeLabel.setPadding(UiUtils.dipToPx(getContext(),10), 0, UiUtils.dipToPx(getContext(),10), 0);
            LinearLayout itemRow = new LinearLayout(getContext());
            // A final copy of the index, so each click listener keeps its own row's position.
            final int position = i;
            itemRow.setOrientation(HORIZONTAL);
            itemRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setState(position);
                }
            });
            itemRow.setGravity(Gravity.CENTER_VERTICAL);
            itemRow.setMinimumHeight(UiUtils.dipToPx(getContext(),40));
            // Full row height with vertical centering keeps the label in line with the item text
            // when the text wraps.
            itemRow.addView(gradeLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams iParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            iParam.setMargins(0, UiUtils.dipToPx(getContext(),10), UiUtils.dipToPx(getContext(),16), UiUtils.dipToPx(getContext(),10));
            itemRow.addView(item, iParam);
            // 将itemRow添加到父布局上
            LinearLayout.LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lParam.setMargins(0, 0, 0, UiUtils.dipToPx(getContext(),10));
            addView(itemRow, lParam);
            gradeViews.add(gradeLabel);
            itemViews.add(item);
            rowViews.add(itemRow);
        }
    }

    public void setCheckChangeListener(OnCheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    /**
     * position must be a valid index into items and gradeLabels.
     */
    public void setState(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (position == i) {//点击的
                gradeViews.get(i).setTextColor(getResources().getColor(R.color.orange));
                itemViews.get(i).setTextColor(getResources().getColor(R.color.orange));
                rowViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.round_orange_stroke_back));
            } else {
                gradeViews.get(i).setTextColor(getResources().getColor(R.color.text2));
                itemViews.get(i).setTextColor(getResources().getColor(R.color.text2));
                rowViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_stroke_back));
            }
        }
        // The listener runs before checkedIndex changes, so during the callback checkedIndex still
        // holds the previous choice.
        if (checkChangeListener != null) {
            checkChangeListener.onCheckChanged(gradeLabels[position], position);
        }
        checkedIndex = position;
    }

    @FunctionalInterface
    public interface OnCheckChangeListener {
        public void onCheckChanged(String label, int position);
    }
}
