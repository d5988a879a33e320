/*
 * Shows a map from fuel grade to price, with each entry in a two-line system list row. setPrices
 * copies the map into a TreeMap so rows come out in ascending key order, keeps those entries and
 * notifies. getView puts the grade on the first line and the price plus 元/升 on the second.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Today's fuel prices of a province, one row per fuel grade (in the grades' order) with its
 * price per litre.
 */
public class PriceAdapter extends BaseAdapter {

    private final List<Map.Entry<String, String>> prices = new ArrayList<>();

    public void setPrices(Map<String, String> priceMap) {
        prices.clear();
        // A null map leaves the list empty.
        if (priceMap != null) {
            // Keys sort as strings, not numbers: "0", "92", "95" keep that order, but "10" would
            // come before "9".
            prices.addAll(new TreeMap<>(priceMap).entrySet());
        }
        notifyDataSetChanged();
    }

    public void clear() {
        prices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Map.Entry<String, String> price = prices.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(price.getKey());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(price.getValue() + "元/升");
        return convertView;
    }
}
