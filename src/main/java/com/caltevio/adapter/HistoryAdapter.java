/*
 * Binds each report of a shared list to a recycled row. Picture, model, price and time text are
 * set on every call, so reused rows show only the current report.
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
import com.caltevio.data.CloudDetectionHistoryInfo;
import com.privetor.util.ImageUtil;

import java.util.List;

/**
 * Rows of the cloud-inspection reports: car picture, model, assessed price and the report time
 * with the city. The list is the caller's, refilled page by page.
 */
public class HistoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Kept by reference, so appending a page to it and calling notifyDataSetChanged makes the list
     * longer without a new adapter.
     */
    private final List<CloudDetectionHistoryInfo> records;

    public HistoryAdapter(Context context, List<CloudDetectionHistoryInfo> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the report itself, typed as Object, so callers cast it to
        // CloudDetectionHistoryInfo.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cloud_detection_history, parent, false);
        }
        // The assessed price gets a 万 suffix, so 8.6 shows as "8.6万". The time is followed by the
        // city, one space apart.
        CloudDetectionHistoryInfo info = records.get(position);
        ImageUtil.load(info.getImage_url(), (ImageView) convertView.findViewById(R.id.iv_detection_car));
        ((TextView) convertView.findViewById(R.id.tv_detection_model)).setText(info.getModel_name());
        ((TextView) convertView.findViewById(R.id.tv_detection_price)).setText(info.getEval_price() + "万");
        ((TextView) convertView.findViewById(R.id.tv_detection_time)).setText(info.getReport_time() + " " + info.getCity_name());
        return convertView;
    }
}
