package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.IllegalInfo;

import java.util.List;

/**
 * Rows of the traffic violation history: what, fine, points, where and when.
 */
public class IllegalAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<IllegalInfo> illegalInfos;

    public IllegalAdapter(Context context, List<IllegalInfo> illegalInfos) {
        this.inflater = LayoutInflater.from(context);
        this.illegalInfos = illegalInfos;
    }

    @Override
    public int getCount() {
        return illegalInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return illegalInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.illegal_item, parent, false);
        }
        IllegalInfo info = illegalInfos.get(position);
        ((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());
        ((TextView) view.findViewById(R.id.tv_price)).setText(info.getPrice() + "元");
        ((TextView) view.findViewById(R.id.tv_score)).setText(info.getScore() + "分");
        ((TextView) view.findViewById(R.id.tv_address)).setText(info.getAddress());
        ((TextView) view.findViewById(R.id.tv_time)).setText(info.getTime());
        return view;
    }
}
