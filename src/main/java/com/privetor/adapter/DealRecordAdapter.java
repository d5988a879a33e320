/*
 * Shows a list of deal records, each row giving model name, price, city, mileage, registration
 * month and deal day. The constructor takes every record it is given, while setRecords later keeps
 * only the first two. setModelId sets the model that rows compare against: a row whose model
 * matches shows a "same model" tag. getView inflates deal_record_layout once per row view, caches
 * its text views in a ViewHolder stored as the view's tag, and reuses them when the list recycles
 * the row.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.DealRecord;
import com.ralrevel.toc.helper.TypefaceCache;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<DealRecord> records = new ArrayList<DealRecord>();
	/**
	 * Prints at most two decimal places and drops trailing zeros, so a price of "12.50" shows as
	 * "12.5万" and "12" as "12万".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private Map<String, Integer> modelPositions = new HashMap<String, Integer>();
	/**
	 * Null means no row shows the same-model tag.
	 */
	private String selectedModelId;

	/**
	 * The records are copied into this adapter's own list, with no two-record cap here.
	 */
	public DealRecordAdapter(Context context, List<DealRecord> dealRecords) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		records.addAll(dealRecords);
	}

	/**
	 * An empty list returns at once, so the records shown before stay on screen and no refresh
	 * happens.
	 */
	public void setRecords(List<DealRecord> dealRecords) {
		if (dealRecords.size() == 0)
			return;
		records.clear();
		records.addAll(dealRecords);
		// With more than two records only the first two are kept: five records in give a count of
		// 2.
		if (dealRecords.size() > 2) {
			records.clear();
			for (int i = 0; i < 2; i++) {
				records.add(dealRecords.get(i));
			}
		}
		notifyDataSetChanged();
	}

	public void setModelId(String mModelId) {
		this.selectedModelId = mModelId;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		if (records == null || position < 0 || position >= getCount())
			return null;
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final ViewHolder holderItem;
		// First use of a row view: inflate it, look up each text view once and keep them in the
		// tag so later bindings skip the lookups.
		if (convertView == null) {
			holderItem = new ViewHolder();
			convertView = inflater.inflate(R.layout.deal_record_layout, null);
			holderItem.sameModelTag = (TextView) convertView
					.findViewById(R.id.is_same);
			holderItem.carType = (TextView) convertView
					.findViewById(R.id.car_type);
			holderItem.dealPrice = (TextView) convertView
					.findViewById(R.id.deal_price);
			holderItem.carCity = (TextView) convertView
					.findViewById(R.id.car_city);
			holderItem.regTime = (TextView) convertView
					.findViewById(R.id.car_reg_time);
			holderItem.mileage = (TextView) convertView
					.findViewById(R.id.car_mile);
			holderItem.updateTime = (TextView) convertView
					.findViewById(R.id.car_update_time);
			view = convertView;
			view.setTag(holderItem);
		} else {
			view = convertView;
			holderItem = (ViewHolder) view.getTag();
		}
		// The model id is compared per row, so only records whose model equals the selected one
		// show the tag; all others hide it and take no space (GONE).
		if (selectedModelId != null
				&& selectedModelId.equals(records.get(position).getModel_id())) {
			holderItem.sameModelTag.setVisibility(View.VISIBLE);
		} else {
			holderItem.sameModelTag.setVisibility(View.GONE);
		}
		holderItem.carType.setText(records.get(position).getModel_name());
		holderItem.dealPrice.setText(MessageFormat.format("{0}万",
				df.format(Double.valueOf(records.get(position).getSold_price()))));
		// The typeface comes from TypefaceCache, so each binding does not load the font file
		// again.
		holderItem.dealPrice.setTypeface(TypefaceCache.getTypeface(context,
				"font_price.ttf"));
		holderItem.carCity.setText(records.get(position).getCity_name());
		holderItem.mileage.setText(MessageFormat.format("{0}万公里",
				records.get(position).getMile_age()));
		// Keeps only the part before the first space and turns dashes into dots: "yyyy-MM-dd
		// HH:mm" becomes "成交于yyyy.MM.dd".
		if (records.get(position).getUpdate_time() != null) {
			String updateTime[] = records.get(position).getUpdate_time()
					.split(" ");
			holderItem.updateTime.setText(MessageFormat.format("成交于{0}",
					updateTime[0].replace("-", ".")));
		}
		// Drops everything from the last dash on: "yyyy-MM-dd" becomes "yyyy-MM上牌". A value with
		// no dash is shown whole.
		if (records.get(position).getReg_date() != null) {
			String reg_date = records.get(position).getReg_date();
			int lastDash = reg_date.lastIndexOf("-");
			holderItem.regTime.setText(MessageFormat.format("{0}上牌",
					lastDash < 0 ? reg_date : reg_date.substring(0, lastDash)));
		}

		return convertView;
	}

	class ViewHolder {
		public TextView sameModelTag;
		public TextView carType;
		public TextView dealPrice;
		public TextView carCity;
		public TextView regTime;
		public TextView mileage;
		public TextView updateTime;
	}
}
