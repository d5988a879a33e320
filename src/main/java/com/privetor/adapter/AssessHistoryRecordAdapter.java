/*
 * Binds quick-valuation records to list rows and, in edit mode, tracks which rows are ticked.
 * setData replaces the whole list. getView fills the title, a city, registration and mileage line,
 * the price and the valuation date. It then binds the tick box to selectedPositions, which the
 * caller reads through getSelectedPositions and resets with clearSelection. setEditStatus only
 * changes a flag, so tick boxes appear or vanish when rows are next drawn.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.R;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-valuation history list: one row per valued car. In edit mode each row shows a tick
 * box bound to selectedPositions.
 */
public class AssessHistoryRecordAdapter extends BaseAdapter {
    private List<AssessHistoryInfo> data = new ArrayList<>();
    /**
     * Holds row positions, not records, so an entry refers to whatever record sits at that index
     * in data.
     */
    private final List<Integer> selectedPositions = new ArrayList<>();
    private boolean editStatus;

    /** Rows are shown for the history page fragment. */
    public AssessHistoryRecordAdapter(Fragment fragment) {
    }

    public List<AssessHistoryInfo> getData() {
        return data;
    }

    public void setData(List<AssessHistoryInfo> data) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    public boolean getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(boolean editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assess_history_record, parent, false);
        }
        AssessHistoryInfo info = data.get(position);
        ((TextView) view.findViewById(R.id.tv_record_title)).setText(info.getTitle());
        // A missing registration date leaves the space before 上牌 empty instead of calling
        // formatYearMonth with null.
        String regDate = info.getRegDate() == null ? "" : AppUtils.formatYearMonth(info.getRegDate());
        ((TextView) view.findViewById(R.id.tv_record_info)).setText(
                AppUtils.nullToEmpty(info.getCity()) + " | " + regDate + "上牌 | " + AppUtils.nullToEmpty(info.getMileStr()) + "万公里");
        ((TextView) view.findViewById(R.id.tv_record_price)).setText(
                AppUtils.isNotEmpty(info.getPrice()) ? info.getPrice() + "万" : "");
        ((TextView) view.findViewById(R.id.tv_record_date)).setText(AppUtils.nullToEmpty(info.getAssDate()));
        final CheckBox checkBox = view.findViewById(R.id.cb_select);
        // The old listener is detached first; otherwise setChecked below would report a recycled
        // row's change against the position it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(editStatus ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedPositions.contains(position));
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked && !selectedPositions.contains(position)) {
                selectedPositions.add(position);
            } else if (!checked) {
                // Integer.valueOf makes this remove(Object), which removes the value position;
                // remove(int) would drop the entry at that index instead, and removing 5 from [5]
                // would throw.
                selectedPositions.remove(Integer.valueOf(position));
            }
        });
        return view;
    }
}
