/*
 * Reuses the shared rank row layout for failure rates. The count field holds the rate, and the
 * place comes from the row position rather than from the bean.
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

import java.util.List;

/**
 * Rows of the failure-rate rank: place, series and its failure rate. The list is the caller's, so
 * refilling it and calling notifyDataSetChanged shows the new rank.
 */
public class FailureRateAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<CarRankInfo.SeriesFailureRateRankBean> ranks;

    public FailureRateAdapter(Context context, List<CarRankInfo.SeriesFailureRateRankBean> ranks) {
        this.inflater = LayoutInflater.from(context);
        this.ranks = ranks;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public CarRankInfo.SeriesFailureRateRankBean getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; nothing ties an id to a series.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_rank_layout, parent, false);
        }
        // Places count from 1, so position 0 shows 1 and position 4 shows 5; the list must already
        // be in rank order. The count field carries the rate with a percent sign, so 2.5 becomes
        // "2.5%".
        CarRankInfo.SeriesFailureRateRankBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_rank_index)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_series_name)).setText(bean.getSeries_name());
        ((TextView) convertView.findViewById(R.id.tv_car_count)).setText(bean.getFailure_rate() + "%");
        return convertView;
    }
}
