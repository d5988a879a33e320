/*
 * Turns each TwoInfo into a colour label whose text colour shows its tick. The adapter keeps no
 * state of its own, so the caller's list alone decides what is ticked.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.privetor.data.TwoInfo;

import java.util.List;

/**
 * The colour grid of a search form: each colour's name, orange while it is ticked (its other is
 * "check"). The list is the caller's, which changes the ticks and calls notifyDataSetChanged.
 */
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private final List<TwoInfo> colors;

    public ColorAdapter(Context context, List<TwoInfo> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public TwoInfo getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflater is looked up from the context each time a row has to be created.
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_car_color_item, parent, false);
        }
        TwoInfo color = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_color);
        name.setText(color.getMain());
        // The literal is compared against getOther, so a null value reads as unticked and gets
        // text2; only the exact word check gives orange.
        name.setTextColor(context.getResources().getColor("check".equals(color.getOther()) ? R.color.orange : R.color.text2));
        return convertView;
    }
}
