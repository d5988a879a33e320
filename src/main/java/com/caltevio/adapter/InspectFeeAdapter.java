/*
 * Adapts a fee list to rows of label and amount; a null list shows as empty.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.data.InspectFeeInfo;

import java.util.List;

/**
 * Rows of the home-inspection fee list: what is charged and how much, with its unit.
 */
public class InspectFeeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<InspectFeeInfo> fees;

    public InspectFeeAdapter(Context context, List<InspectFeeInfo> fees) {
        this.inflater = LayoutInflater.from(context);
        this.fees = fees;
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows, so the list view never asks getView for a row.
        return fees == null ? 0 : fees.size();
    }

    @Override
    public InspectFeeInfo getItem(int position) {
        // Not null-checked, so callers outside the list view must call it only when getCount is
        // above 0.
        return fees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_inspect_fee, parent, false);
        }
        // The amount and unit are joined with no space: 200 with unit U gives "200U".
        InspectFeeInfo fee = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_fee_label)).setText(fee.getLabel());
        ((TextView) convertView.findViewById(R.id.tv_fee)).setText(fee.getFee() + fee.getUnit());
        return convertView;
    }
}
