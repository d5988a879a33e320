/*
 * Feeds a list of IllegalInfo records to a list widget, one illegal_item row per record. getView
 * reuses a row passed in when there is one, recovering its ViewHolder from the view tag; otherwise
 * it inflates a new row and stores the holder in the tag. Content, address and time are shown as
 * given, while price and score get a unit suffix appended. The list is held by reference, so the
 * caller's changes appear after the adapter is told the data changed.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltevio.activity.R;
import com.privetor.data.IllegalInfo;

import java.util.List;

/**
 * 查询维章记录数据适配
 *
 */
public class IllegalAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<IllegalInfo> illegalInfos; // 违章记录列表信息

    @Override
    public Object getItem(int position) {
        return getIllegalInfo(position);
    }

    public IllegalAdapter(Context context, List<IllegalInfo> buyIllegalRecordInfoList) {
        inflater = LayoutInflater.from(context);
        this.illegalInfos = buyIllegalRecordInfoList;
    }

    @Override
    public int getCount() {
        return illegalInfos.size();
    }

    public IllegalInfo getIllegalInfo(int position) {
        return illegalInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a record only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if(view == null){
            view = inflater.inflate(R.layout.illegal_item, parent, false);
            holder = new ViewHolder(view);
            // The tag is what lets the else branch recover the holder, so a reused row must have
            // been created by this adapter.
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        IllegalInfo illegalInfo = getIllegalInfo(position);
        holder.tvContent.setText(illegalInfo.getContent());
        // A price value of 200 shows as "200元", and a score value of 3 as "3分".
        holder.tvPrice.setText(illegalInfo.getPrice() + "元");
        holder.tvScore.setText(illegalInfo.getScore() + "分");
        holder.tvAddress.setText(illegalInfo.getAddress());
        holder.tvTime.setText(illegalInfo.getTime());
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_score)
        TextView tvScore;
        @BindView(R.id.tv_address)
        TextView tvAddress;
        @BindView(R.id.tv_time)
        TextView tvTime;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
