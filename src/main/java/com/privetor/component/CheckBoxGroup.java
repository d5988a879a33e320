/*
 * Gathers the CheckBoxes among its direct children, and one level inside child LinearLayouts, into
 * a list and attaches the shared change listener to each. It offers lookup by index or label text,
 * reading the checked labels, and checking boxes by label. The list is built only in
 * onSizeChanged, so it is null until the view first gets a size. A listener set afterwards reaches
 * the boxes only at the next size change.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CheckBoxGroup extends LinearLayout {
    private ArrayList<CheckBox> checkBoxes;
    private CompoundButton.OnCheckedChangeListener changeListener;

    public CheckBoxGroup(Context context) {
        super(context);
    }

    /**
     * Rebuilt from scratch each time, in child-index order. CheckBoxes nested deeper, or inside
     * other ViewGroup kinds, are not found.
     */
    private void collectCheckBoxes() {
        checkBoxes = new ArrayList<>();
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) child;
                checkBox.setOnCheckedChangeListener(changeListener);
                checkBoxes.add(checkBox);
            } else if (child instanceof LinearLayout) {
                LinearLayout group = (LinearLayout) child;
                int child_cnt = group.getChildCount();
                for (int k = 0; k < child_cnt; ++k) {
                    View c = group.getChildAt(k);
                    if (c instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) c;
                        checkBox.setOnCheckedChangeListener(changeListener);
                        checkBoxes.add(checkBox);
                    }
                }
            }
        }
    }

    public CheckBox getCheckBox(int i) {
        return checkBoxes.get(i);
    }

    public CheckBox getBox(int i) {
        return checkBoxes.get(i);
    }

    /**
     * Compares each box's label exactly and returns the first match, or -1 when none matches.
     */
    public int indexOfText(String text) {
        for (int i = 0, size = checkBoxes.size(); i < size; ++i) {
            if (checkBoxes.get(i).getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    public int getBoxCount() {
        return checkBoxes.size();
    }

    /**
     * Labels of the checked boxes in list order; an empty list when none is checked.
     */
    public List<String> getCheckedBox() {
        List<String> checkedBox = new LinkedList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                checkedBox.add(checkBox.getText().toString());
            }
        }
        return checkedBox;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        collectCheckBoxes();
    }

    /**
     * Only ever checks boxes whose label is in the list. Boxes not named are left as they are, not
     * unchecked. Each setChecked call fires the attached listener.
     */
    public void setCheckedBox(ArrayList<String> boxes) {
        for (CheckBox checkBox : checkBoxes) {
            int ind = boxes.indexOf(checkBox.getText().toString());
            if (ind >= 0) {
                checkBox.setChecked(true);
            }
        }
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public CheckBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
