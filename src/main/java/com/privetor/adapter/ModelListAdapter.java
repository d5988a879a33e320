/*
 * Builds a filterable list of car models. Four fixed rows come first: a header, a grid of gear
 * options, a header and a grid of displacement options. Below them are models grouped under a year
 * header. The constructor collects gear names and the deduplicated displacements from the gear
 * map. A click in either grid updates the selection in the two ConditionAdapters, filters the full
 * model list by the chosen gear and displacement, and rebuilds the rows through buildItems before
 * notifying the list. currentLiters is shared state between the click handlers and the
 * displacement row, and that row hands it to its grid each time it is bound.
 */
package com.privetor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.ModelInfo;
import com.privetor.data.ModelListInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ModelListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_MODEL = 1;
	private static final int TYPE_GEAR = 2;
	private static final int TYPE_LITER = 3;
	private LayoutInflater inflater;
	private List<ListItem> items = new ArrayList<>();
	private List<String> gearNames;
	/**
	 * Points at the same list object as allLiters until a gear is chosen. After that it points at
	 * that gear's list inside the gear map.
	 */
	private List<String> currentLiters;
	private List<String> allLiters;
	private Paint textPaint;
	private float availableWidth;
	private ConditionAdapter gearAdapter;
	private ConditionAdapter literAdapter;
	private ModelListInfo modelListInfo;

	public ModelListAdapter(Context context, ModelListInfo modelListInfo, float availableWidth) {
		inflater = LayoutInflater.from(context);
		textPaint = new Paint();
		textPaint.setTextSize(UiUtils.dipToPxFloat(context, 14));
		this.availableWidth = availableWidth;
		this.modelListInfo = modelListInfo;
		gearNames = new ArrayList<>();// 档次数据源
		allLiters = new ArrayList<>();// 排量数据源
		//收集档次和排量信息
		Map<String, List<String>> gearMap = modelListInfo.getGearMap();
		// Gear names keep the key iteration order of the map returned by getGearMap.
		for (String gearName : gearMap.keySet()) {
			gearNames.add(gearName);
			List<String> liters = gearMap.get(gearName);
			for (String liter : liters) {
				if (allLiters.contains(liter)) {
					//去重
					continue;
				}
				allLiters.add(liter);
			}
		}
		//将排量排序
		Collections.sort(allLiters);
		// This is an alias, not a copy, so currentLiters starts out as the full sorted set.
		currentLiters = allLiters;
		gearAdapter = new ConditionAdapter(context, gearNames, 70);
		literAdapter = new ConditionAdapter(context, currentLiters, 50);
		// The initial list is built from every model, with no filter applied.
		buildItems(this.modelListInfo.getModelInfos());
	}

	private static class ListItem {
		Object value;
		int type;

		ListItem(Object value, int type) {
			this.value = value;
			this.type = type;
		}
	}

	/**
	 * Model rows follow the four fixed rows, and a year header is added whenever the year changes
	 * from the previous model, so models are expected in year order. Example: years 2015, 2015,
	 * 2016 give rows 4 header, 5 model, 6 model, 7 header, 8 model.
	 */
	private void buildItems(List<ModelInfo> modelInfos) {
		items.clear();
		items.add(new ListItem("手自动档", TYPE_HEADER));
		items.add(new ListItem(gearNames, TYPE_GEAR));
		items.add(new ListItem("排量", TYPE_HEADER));
		items.add(new ListItem(currentLiters, TYPE_LITER));
		String year = "";
		for (ModelInfo info : modelInfos) {
			//有车型年份数据
			String modelYear = info.getYear();
			if (!year.equals(modelYear)) {
				items.add(new ListItem(modelYear, TYPE_HEADER));
				year = modelYear;
			}
			items.add(new ListItem(info, TYPE_MODEL));
		}
	}

	//选中排量或档次时，过滤相应车型数据
	private List<ModelInfo> filterModels(List<ModelInfo> modelInfos, String gearType, String liter) {
		// An empty filter value places no restriction. A model is kept only if it matches every
		// filter that is set, the gear by its gear type and the displacement by its liter value.
		List<ModelInfo> result = new ArrayList<>();
		for (ModelInfo model : modelInfos) {
			if ((AppUtils.isNotEmpty(gearType) && !model.getGearType().equals(gearType))
					|| (AppUtils.isNotEmpty(liter) && !model.getLiter().equals(liter))) {
				continue;
			}
			result.add(model);
		}
		return result;
	}

	//ListView条目使用到的布局所对应的ViewHolder
	static class ViewHolder {
		TextView textView;
		View divider;
	}

	/**
	 *如果需要，则按特定格式排版车型条目文本
	 */
	private String formatModelText(ModelInfo info) {
		String name = info.getSimpleName();
		String prefix = " "; //前缀
		double price = info.getPrice();
		// Without a positive price, only the simple name is shown.
		if (price <= 0) {
			return name;
		}
		// The price is joined as Java prints a double after the prefix space, for example 12.5
		// becomes " 12.5".
		String priceStr = prefix + price;
		float width = availableWidth;//可显示的返回

		float[] simpleWidth = new float[name.length()];
		textPaint.getTextWidths(name, simpleWidth);//文字实际宽度
		float simpleSum = sumWidths(simpleWidth);//总共宽度

		//计算后按格式排版文字
		String fullString = name + priceStr;
		float[] fullWidth = new float[fullString.length()];
		textPaint.getTextWidths(fullString, fullWidth);
		float fullSum = sumWidths(fullWidth);

		// The line counts come from integer division of the text width by availableWidth. With a
		// width of 300, a name of 280 and name plus price of 340, simpleLines = 0 and fullLines = 1,
		// so the price moves to a new line.
		int fullLines = (int) (fullSum / width);
		int simpleLines = (int) (simpleSum / width);
		if (fullLines > simpleLines) {
			return name + "\n" + priceStr.trim() + " 万元";
		}
		// The price fits on the name's last line, so the name, price and unit stay on one line.
		return fullString + " 万元";
	}

	//文字总长度
	private float sumWidths(float[] widths) {
		float sum = 0f;
		for (float f : widths) {
			sum += f;
		}
		return sum;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_MODEL;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** Empties the list, so stale models are not shown while others load. */
	public void clear() {
		// This also removes the four filter rows until buildItems runs again.
		items.clear();
		notifyDataSetChanged();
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
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (items == null || position < 0 || position >= getCount()) {
			// Out-of-range positions report the header type. This is what hides the divider under
			// the last model row.
			return TYPE_HEADER;
		}
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		// The gear and displacement rows are inflated anew on every bind rather than reused, so
		// their grid adapters and click listeners are attached again each time.
		switch (type) {
			case TYPE_GEAR:
				convertView = inflater.inflate(R.layout.car_gear_condition_item, parent, false);
				GridView gridView = (GridView) convertView.findViewById(R.id.gv_gear);
				gridView.setAdapter(gearAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Toggling first, then reading both adapters' selections, gives the gear
						// just picked or cleared and the displacement currently selected.
						gearAdapter.toggleSelection(position);// 设置档次选中效果
						int index = gearAdapter.getSelectedPosition();
						String gearType = gearAdapter.getItem(index);
						index = literAdapter.getSelectedPosition();
						String liter = literAdapter.getItem(index);
						//如果选中了具体档次,需要更新排量数据源、选中状态
						if (AppUtils.isNotEmpty(gearType)) {
							// Choosing a gear narrows the displacement options to that gear's
							// list, which is sorted in place inside the gear map. Clearing the
							// gear restores the full list.
							currentLiters = modelListInfo.getGearMap().get(gearType);
							Collections.sort(currentLiters);//排序
							if (!currentLiters.contains(liter)) {//排量数据源无此排量，该排量过滤条件失效
								// A selected displacement that the chosen gear does not offer is
								// deselected and dropped from the filter.
								literAdapter.toggleSelection(-1);
								liter = "";
							}
						} else {
							currentLiters = allLiters;
						}
						// The displacement shown in the grid is translated through the filter map
						// into the value that is compared with each model's liter.
						liter = modelListInfo.getFilterMap().get(liter);//获取过滤条件
						List<ModelInfo> models = filterModels(modelListInfo.getModelInfos(), gearType, liter);
						buildItems(models);
						// The refresh rebinds the displacement row, which passes the new
						// currentLiters to its grid through setOptions.
						notifyDataSetChanged();
					}
				});
				break;
			case TYPE_HEADER:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.car_model_year, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.textView = (TextView) convertView.findViewById(R.id.caryear);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.textView.setText(getItem(position).toString());
				break;

			case TYPE_MODEL:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.car_model_detail, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.textView = (TextView) convertView.findViewById(R.id.cardetail);
					viewHolder.divider = convertView.findViewById(com.ralrevel.gdmm.R.id.line);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				ModelInfo model = (ModelInfo) getItem(position);
				String formatted = formatModelText(model);
				viewHolder.textView.setText(formatted);
				// The divider is hidden when the next row is a year header, and also after the
				// final row.
				if (getItemViewType(position + 1) == 0) {//下一条为新的年份条目，隐去分割线
					viewHolder.divider.setVisibility(View.GONE);
				} else {
					viewHolder.divider.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_LITER:
				convertView = inflater.inflate(R.layout.car_liter_condition_item, parent, false);
				gridView = (GridView) convertView.findViewById(R.id.gv_liter);
				// This bind is where a narrowed or restored currentLiters reaches the displacement
				// grid.
				literAdapter.setOptions(currentLiters);
				gridView.setAdapter(literAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The gear filter is read as it stands, and only the displacement
						// selection is toggled. The chosen displacement name is mapped through the
						// filter map in the same way as in the gear handler.
						int index = gearAdapter.getSelectedPosition();
						String gearType = gearAdapter.getItem(index);
						literAdapter.toggleSelection(position);
						index = literAdapter.getSelectedPosition();
						String literName = literAdapter.getItem(index);
						String liter = modelListInfo.getFilterMap().get(literName);
						List<ModelInfo> models = filterModels(modelListInfo.getModelInfos(), gearType, liter);
						buildItems(models);
						notifyDataSetChanged();
					}
				});
		}
		return convertView;
	}
}
