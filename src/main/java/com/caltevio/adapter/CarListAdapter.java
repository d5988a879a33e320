/*
 * Binds each car of a shared list to a recycled row. getView sets all six texts and the picture
 * each time, so nothing from a reused row's earlier car remains.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.privetor.data.HomeInfo;
import com.privetor.util.ImageUtil;

import java.util.List;

/**
 * Rows of a car list (value-for-money cars): picture, title, price with the assessed price and
 * the value ratio, and registration, mileage, city and source. The list is the caller's.
 */
public class CarListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list, used directly; getCount and getItem read it on every call.
     */
    private final List<HomeInfo.CarListBean.CarListBeanInner> cars;

    public CarListAdapter(Context context, List<HomeInfo.CarListBean.CarListBeanInner> cars) {
        this.inflater = LayoutInflater.from(context);
        this.cars = cars;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public HomeInfo.CarListBean.CarListBeanInner getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching; the list view adds the row itself.
            convertView = inflater.inflate(R.layout.value_to_buy_item, parent, false);
        }
        // Prices are shown as given with a 万 suffix, so a price of 12.8 and an assessed price of
        // 13.5 read "12.8万" and "13.5万". The info line joins registration, mileage with its 万公里
        // unit, and city with " / ".
        HomeInfo.CarListBean.CarListBeanInner car = getItem(position);
        ImageUtil.load(car.getPic_url(), (ImageView) convertView.findViewById(R.id.iv_favorite));
        ((TextView) convertView.findViewById(R.id.tv_car)).setText(car.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(car.getPrice() + "万");
        ((TextView) convertView.findViewById(R.id.tv_eval_price)).setText(car.getEval_price() + "万");
        ((TextView) convertView.findViewById(R.id.tv_vpr)).setText(car.getVpr());
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(car.getReg_date() + " / " + car.getMile_age() + "万公里 / " + car.getCity_name());
        ((TextView) convertView.findViewById(R.id.tv_plat)).setText(car.getSource_name());
        return convertView;
    }
}
