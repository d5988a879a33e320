/*
 * Turns a list of cities into one flat list of header rows and city rows, with a header placed
 * wherever the city initial changes. The constructor also records each initial in order, together
 * with the list position of its header. An index strip can use these through combineIndexes,
 * getInitials and positionOfInitial to find its labels and jump to them. Headers are disabled, so
 * only city rows respond to clicks.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.privetor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CITY = 1;
	private LayoutInflater inflater;
	private List<ListItem> items = new ArrayList<>();
	private Map<String, Integer> indexMap = new HashMap<>();
	private List<String> initials = new ArrayList<>();

	private Context context;

	/**
	 * The input is expected to be ordered by initial, because a header is added only when a city's
	 * initial differs from the one before it. Example: cities with initials A, A, B give header A,
	 * city, city, header B, city, with header positions A→0 and B→3.
	 */
	public CityAdapter(Context context, List<CityInfo> cityInfos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A single city is shown alone with no header, which leaves initials and indexMap empty.
		if (cityInfos.size() == 1) {
			items.add(new ListItem(cityInfos.get(0), TYPE_CITY));
		} else {
			String initial = "";
			for (CityInfo city : cityInfos) {
				String cat = city.getInitial();
				if (!cat.equals(initial)) {
					initials.add(cat);
					indexMap.put(cat, items.size());
					items.add(new ListItem(cat, TYPE_HEADER));
					initial = cat;
				}
				items.add(new ListItem(city, TYPE_CITY));
			}
		}
	}

	//合并需要显示的头标
	public String[] combineIndexes(String... others) {
		// The given entries come first and the recorded initials follow in order. Example: others
		// ("#", "*") with initials [A, B] gives ["#", "*", "A", "B"].
		String[] result = new String[indexMap.size() + others.length];
		for (int i = 0; i < result.length; i++) {
			if (i < others.length) {
				result[i] = others[i];
			} else if (initials.size() > i - others.length) {
				result[i] = initials.get(i - others.length);
			}
		}
		return result;
	}

	public String[] getInitials() {
		return initials.toArray(new String[indexMap.size()]);
	}

	public int positionOf(CityInfo info) {
		// Matching uses equals on each row's value, and header strings never equal a CityInfo.
		// When nothing matches, the result is 0, the top of the list.
		for (int i = 0; i < items.size(); i++) {
			if (info.equals(items.get(i).value)) {
				return i;
			}
		}
		return 0;
	}

	public int positionOfInitial(String initial) {
		Integer pos = indexMap.get(initial);
		// An initial with no header scrolls to position 0 instead of failing.
		return pos == null ? 0 : pos;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public int getCount() {
		return items.size();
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
		// Out-of-range positions report the header type, so callers probing past either end see a
		// disabled row.
		if (items == null || position < 0 || position >= getCount()) {
			return TYPE_HEADER;
		}
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		// Views are inflated with no parent, so layout parameters are set by hand. City rows get
		// full width and 40dp height, and the header's title view gets 30dp.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
				case TYPE_CITY:
					convertView = inflater.inflate(R.layout.city_item, null);
					viewHolder.textView = (TextView) convertView;

					int height = UiUtils.dipToPx(context, 40);

					//设置满宽度显示
					viewHolder.textView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, height));

					convertView.setTag(viewHolder);
					break;
				case TYPE_HEADER:
					convertView = inflater.inflate(R.layout.listview_item_header, null);
					viewHolder.textView = (TextView) convertView.findViewById(R.id.categorytitle);
					viewHolder.textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 30)));
					convertView.setTag(viewHolder);
					break;
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
			case TYPE_CITY:
				CityInfo city = (CityInfo) getItem(position);
				viewHolder.textView.setText(city.getCityName());
				break;
			case TYPE_HEADER:
				String category = (String) getItem(position);
				viewHolder.textView.setText(category);
				break;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView textView;
	}

	private static class ListItem {
		Object value;
		int type;

		ListItem(Object value, int type) {
			this.value = value;
			this.type = type;
		}
	}
}
