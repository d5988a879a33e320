/*
 * Binds a list of sell-car requests to rows and passes cancel taps on. The list passed in is kept
 * by reference and read on every getCount and getView, so changes to it show after
 * notifyDataSetChanged. Each bind sets the label, the city and time, the submitted channels, and
 * the cancel button's text, state and listener. SellCarCancelListener decides what a cancel does.
 */
package com.privetor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.SellCarHistoryInfo;
import com.privetor.util.AppUtils;

import java.util.List;

/**
 * The user's sell-car requests. A request that is still active shows a cancel button, which asks
 * the cancel listener; a cancelled one shows "已取消".
 */
public class SellCarHistoryAdapter extends BaseAdapter {

    /** Told when the user taps cancel on a request: its id, row and button. */
    public interface SellCarCancelListener {
        void onCancel(String id, int position, View view);
    }

    private final Context context;
    private final List<SellCarHistoryInfo> list;
    private SellCarCancelListener cancelListener;

    public SellCarHistoryAdapter(Context context, List<SellCarHistoryInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setCancelListener(SellCarCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are never called for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public SellCarHistoryInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sell_car_history, parent, false);
        }
        final SellCarHistoryInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.tv_sell_label)).setText(info.label);
        ((TextView) view.findViewById(R.id.tv_sell_info)).setText(
                AppUtils.nullToEmpty(info.city_name) + "  " + AppUtils.nullToEmpty(info.add_time));
        TextView channels = view.findViewById(R.id.tv_sell_channels);
        // With no channels the line is hidden; for example, channels [A, B] show 已提交至：A、B.
        if (info.channels == null || info.channels.isEmpty()) {
            channels.setVisibility(View.GONE);
        } else {
            channels.setVisibility(View.VISIBLE);
            channels.setText("已提交至：" + TextUtils.join("、", info.channels));
        }
        TextView cancel = view.findViewById(R.id.tv_sell_cancel);
        // Both branches set the text, enabled state and listener, because a recycled row may still
        // carry the other state.
        if (info.is_available) {
            cancel.setText("取消卖车");
            cancel.setEnabled(true);
            // cancelListener is read at tap time, so a listener set after binding still applies;
            // with none set, the tap does nothing.
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel(info.id, position, v);
                }
            });
        } else {
            cancel.setText("已取消");
            cancel.setEnabled(false);
            // Clearing the listener also keeps a recycled row from cancelling a request it no
            // longer shows.
            cancel.setOnClickListener(null);
        }
        return view;
    }
}
