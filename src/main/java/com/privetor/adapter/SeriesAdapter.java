/*
 * Groups a list of car series into a flat list of group-name rows and series rows, for display and
 * selection. Series arrive in group order, and a group row is added each time the group name
 * changes. Only series rows are enabled. A caller can find a series row by id and mark one
 * position as selected, and that position is drawn with a highlighted background when it is next
 * bound.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends BaseAdapter {
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_ITEM = 1;
	private Context context;
	private LayoutInflater inflater;
	private List<ListItem> items = new ArrayList<>();
	private int selectedPosition = -1;

	/**
	 * Null entries are skipped and a null group name counts as "". Because tracking starts at "",
	 * series with a blank group at the head of the list get no group row. Example: groups "", "X",
	 * "X" give series, group X, series, series.
	 */
	public SeriesAdapter(Context context, List<SeriesInfo> series) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		String name = "";
		for (SeriesInfo seriesInfo : series) {
			if (seriesInfo == null) {
				continue;
			}
			String group = seriesInfo.getSeriesGroupName() == null ? "" : seriesInfo.getSeriesGroupName();
			if (!name.equals(group)) {
				items.add(new ListItem(group, TYPE_GROUP));
				name = group == null ? "" : group;
			}
			items.add(new ListItem(seriesInfo, TYPE_ITEM));
		}
	}

	/**
	 * The stored context must be an Activity, because it is cast to reach the window manager; the
	 * result is density times dp.
	 */
	private Float toPixels(int dp) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (metrics.density * dp);
	}

	public void clear() {
		items.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the first series row with the given id, or -1 when none matches. Group rows are
	 * passed over by the type check before any cast.
	 */
	public int findPositionById(int id) {
		int pos = -1;
		for (int i = 0; i < items.size(); i++) {
			ListItem item = items.get(i);
			if (item.type == TYPE_ITEM && ((SeriesInfo) item.value).getId() == id) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * This only records the position. The highlight appears after the caller refreshes the list or
	 * the row is next bound.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private static class ListItem {
		Object value;
		int type;

		ListItem(Object value, int type) {
			this.value = value;
			this.type = type;
		}
	}

	static class ViewHolder {
		TextView nameView;
		View divider;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null || position < 0 || position >= getCount()) {
			return null;
		}
		return items.get(position).value;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (items == null || position < 0 || position >= getCount()) {
			return TYPE_GROUP;
		}
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		switch (type) {
		case TYPE_GROUP:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_groups, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.carGroup);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(this.getItem(position).toString());
			break;
		case TYPE_ITEM:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_details, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.carSeries);
				viewHolder.divider = convertView.findViewById(com.ralrevel.gdmm.R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SeriesInfo series = (SeriesInfo) getItem(position);
			viewHolder.nameView.setText(series.getName());
			// The selected row gets the line colour as its background. Any other row is reset to
			// transparent so that recycled views drop an old highlight.
			if (selectedPosition == position) {
				viewHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.line));
			} else {
				viewHolder.nameView.setBackgroundColor(Color.TRANSPARENT);
			}
			// The divider is hidden before a group row and after the last row, since out-of-range
			// positions report the group type.
			if (getItemViewType(position + 1) == TYPE_GROUP) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

}
