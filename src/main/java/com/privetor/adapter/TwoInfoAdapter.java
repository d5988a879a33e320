/*
 * Shows each TwoInfo as a single text item. Its main text is the label, and an "other" value of
 * "check" switches the item to the selected background with white text. The list is held by
 * reference, so changes to it appear after the caller notifies the adapter.
 */
package com.privetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.TwoInfo;

import java.util.List;

public class TwoInfoAdapter extends BaseAdapter {
	private List<TwoInfo> items;
	private Context context;

	public TwoInfoAdapter(Context context, List<TwoInfo> items) {
		this.context = context;
		this.items = items;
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
		// A new view is inflated on every call and convertView is not reused, so each bind also
		// sets the background and text colour again.
		View view = LayoutInflater.from(context).inflate(R.layout.car_type_item, null);
		TextView item = (TextView) view.findViewById(R.id.item);
		item.setText(items.get(position).getMain());
		// Any value other than "check", including null, gives the default background with grey
		// text.
		if ("check".equals(items.get(position).getOther())) {
			item.setBackgroundResource(R.drawable.radiob);
			item.setTextColor(Color.parseColor("#ffffff"));
		} else {
			item.setBackgroundResource(R.drawable.radio_default);
			item.setTextColor(Color.parseColor("#666666"));
		}
		return view;
	}
}
