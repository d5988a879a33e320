/*
 * Lists colour names as selectable items, one per key of the given map, and draws the item at the
 * position given to the constructor in the highlighted style. getView saves each row's original
 * background and text colours in its holder, so a recycled row can return to them when it is not
 * the selected one.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarColorAdapter extends BaseAdapter {

    private List<String> colors = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;
    private int selectedPosition = -1;

    /**
     * Only the map's keys are used, and their order is the map's own iteration order, so a HashMap
     * gives no fixed order. The highlighted position is set only here; -1 or any index outside the
     * list highlights nothing.
     */
    public CarColorAdapter(Context context, Map<String, String> colorMap, int position) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedPosition = position;

        for (String color : colorMap.keySet()) {
            colors.add(color);
        }
    }

    @Override
    public String getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_carcolor_item, parent, false);
            holder = new ColorViewHolder();
            holder.colorBlock = convertView.findViewById(R.id.car_color_rl);
            holder.colorName = (TextView) convertView.findViewById(R.id.car_color_tv);
            holder.itemView = convertView;
            // These are read once, before any selection styling is applied, so they hold the
            // layout's default background and text colours.
            holder.defaultBackground = holder.colorBlock.getBackground();
            holder.defaultTextColors = holder.colorName.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }
        if (selectedPosition == position) {
            holder.colorBlock.setBackgroundResource(R.drawable.car_chosed_orange);
            holder.colorName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Restores the defaults, because a recycled view may still show the selected style.
            holder.colorBlock.setBackgroundDrawable(holder.defaultBackground);
            holder.colorName.setTextColor(holder.defaultTextColors);
        }
        holder.colorName.setText(colors.get(position));
        return convertView;
    }

    static class ColorViewHolder {
        View colorBlock;
        TextView colorName;
        View itemView;
        Drawable defaultBackground;
        ColorStateList defaultTextColors;
    }
}
