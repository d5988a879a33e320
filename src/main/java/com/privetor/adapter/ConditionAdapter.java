/*
 * Shows a list of option strings as fixed-size buttons, with at most one of them selected.
 * toggleSelection selects a position, or clears it when the same position is tapped again, and
 * then refreshes the list. setOptions swaps in a new list and carries the selection over by value.
 * getView sizes each item from itemWidth and a 30 dp height and styles it by whether it is
 * selected.
 */
package com.privetor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.List;

public class ConditionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> options;
    /**
     * Item width in dp, converted to pixels in getView.
     */
    private int itemWidth;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public ConditionAdapter(Context context, List<String> options, int itemWidth) {
        super();
        this.context = context;
        this.options = options;
        this.itemWidth = itemWidth;
        this.inflater = LayoutInflater.from(context);
    }

    private float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the first index whose option equals the argument, or -1 when the list is null, the
     * option is absent or the option is null.
     */
    private int convertOptionsToIndex(String option) {
        if (options == null) {
            return -1;
        }

        for (int i = 0; i < options.size(); ++i) {
            if (options.get(i).equals(option)) {
                return i;
            }
        }
        return -1;
    }

    private Float dpToPx(int dp) {
        return dp * getDensity();
    }

    @Override
    public String getItem(int position) {
        // Out-of-range positions give an empty string.
        if (position < 0 || position >= getCount()) {
            return "";
        }

        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads the selected option from the old list before replacing it, then finds it again by
     * value. With [A, B] and B selected at 1, a new list [C, A, B] moves the selection to 2, and a
     * list without B gives -1. Does not notify the list.
     */
    public void setOptions(List<String> optionList) {
        String selectedOption = null;
        if (selectedPosition != -1) {
            selectedOption = options.get(selectedPosition);
        }
        options = optionList;
        selectedPosition = convertOptionsToIndex(selectedOption);
    }

    public void toggleSelection(int position) {
        if (position == selectedPosition) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.car_condition_item, null);
        }

        TextView view = (TextView) convertView;
        view.setText(this.getItem(position));
        // getDimension returns pixels, so dividing by density and setting the size in dip gives
        // back the same pixel size; 28 px at density 2.0 becomes 14 dip, which is drawn as 28 px.
        float textSize = this.context.getResources().getDimension(R.dimen.text2) / getDensity();
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.setLayoutParams(new AbsListView.LayoutParams(
                dpToPx(this.itemWidth).intValue(), dpToPx(30).intValue()));
        if (position == selectedPosition) {
            view.setBackgroundResource(R.drawable.radiob);
            view.setTextColor(this.context.getResources().getColor(R.color.white));
        } else {
            view.setBackgroundResource(R.drawable.radio_default);
            view.setTextColor(this.context.getResources().getColor(R.color.text2));
        }

        return convertView;
    }

}
