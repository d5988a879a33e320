/*
 * One adapter serves both brand and series ranks. setData swaps in a list together with the type
 * that says how to cast its items, and getView branches on that type for each row.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.data.CarRankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a hot-sale rank: place, brand (type 0) or series (type 1), and cars on sale. setData
 * keeps the caller's list; getItem returns its bean, so a click can tell brands from series.
 */
public class HotSaleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts empty, so the list can be shown before setData.
     */
    private List<?> items = new ArrayList<>();
    /**
     * Any value other than 0 is read as the series case.
     */
    private int type;

    public HotSaleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /** type 0: the list holds BrandHotSaleRankBean; type 1: SeriesHotSaleRankBean. */
    public void setData(List<?> items, int type) {
        // A null list becomes an empty one. No notifyDataSetChanged is sent here, so the caller
        // must send it after setData.
        this.items = items == null ? new ArrayList<>() : items;
        this.type = type;
    }

    public void clearData() {
        // A fresh list is made rather than clearing the caller's, so the list handed to setData is
        // left intact.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_rank_layout, parent, false);
        }
        String name;
        int count;
        if (type == 0) {
            // The cast throws ClassCastException if the list does not hold the beans that type
            // names.
            CarRankInfo.BrandHotSaleRankBean bean = (CarRankInfo.BrandHotSaleRankBean) getItem(position);
            name = bean.getBrand_name();
            count = bean.getCar_count();
        } else {
            CarRankInfo.SeriesHotSaleRankBean bean = (CarRankInfo.SeriesHotSaleRankBean) getItem(position);
            name = bean.getSeries_name();
            count = bean.getCar_count();
        }
        ((TextView) convertView.findViewById(R.id.tv_rank_index)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_series_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_car_count)).setText(count + "辆");
        return convertView;
    }
}
