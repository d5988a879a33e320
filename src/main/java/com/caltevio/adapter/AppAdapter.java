/*
 * Binds each AppInfo of a shared list to a recycled row view. getView fills every field on each
 * call, so a reused row never keeps the previous app's text or icon.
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
import com.caltevio.data.AppInfo;
import com.privetor.util.ImageUtil;

import java.util.List;

/**
 * Rows of the recommended-app list: icon, name and description. The list is the caller's.
 */
public class AppAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    private final List<AppInfo> apps;

    public AppAdapter(Context context, List<AppInfo> apps) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle. The parent is passed for
        // layout params, but the row is not attached here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app, parent, false);
        }
        AppInfo app = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.tv_app_desc)).setText(app.getDesc());
        // The icon URL goes to ImageUtil.load on every bind, so a recycled row is pointed at the
        // current app's icon.
        ImageUtil.load(app.getPic_url(), (ImageView) convertView.findViewById(R.id.iv_app_icon));
        return convertView;
    }
}
