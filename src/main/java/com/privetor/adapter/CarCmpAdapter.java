/*
 * Feeds an expandable comparison table: each group is one entry of the category list, each child
 * is one parameter name of that category, and each child row shows the name followed by one value
 * cell per car. Group count, child count and row texts are all read from the category list and
 * parameter map on every call, so the two must agree, and a category missing from the map shows as
 * an empty group. Every newly inflated row's horizontal scroll view is handed to the activity with
 * a shared sync listener, so all rows scroll sideways together.
 */
package com.privetor.adapter;

import android.graphics.Color;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.CarInfoCmpActivity;
import com.privetor.activity.R;
import com.caltevio.component.ObservableHorizontalScrollView;
import com.privetor.data.CarCmpInfo;
import com.privetor.data.SingleCarCmpInfo;
import com.privetor.util.UiUtils;

import java.util.List;
import java.util.Map;

public class CarCmpAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private CarInfoCmpActivity activity;
	private CarCmpInfo carCmpInfo;

	public CarCmpAdapter(CarInfoCmpActivity activity, CarCmpInfo carCmpInfo) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.carCmpInfo = carCmpInfo;
	}

	static class ChildViewHolder {
		private TextView nameView;
		private LinearLayout infoLayout;
	}

	static class GroupViewHolder {
		private TextView categoryView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public List<String> getGroup(int groupPosition) {
		String category = carCmpInfo.getCategoryList().get(groupPosition);
		return carCmpInfo.getParamMap().get(category);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The holder is built only for freshly inflated rows; recycled rows reuse it through the
		// view tag, so the scroll setup below runs once per row view and not on every bind.
		final ChildViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_cmp_item, parent, false);
			viewHolder = new ChildViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(com.caltevio.activity.R.id.tv_name);
			viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info);

			convertView.setTag(viewHolder);
			viewHolder.infoLayout.setGravity(Gravity.CENTER_VERTICAL);
			final ObservableHorizontalScrollView scrollView = (ObservableHorizontalScrollView) convertView
					.findViewById(R.id.hsv_info);

			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// Only new rows are registered here; a recycled row is already known to the activity.
			activity.addScrollView(scrollView);
			scrollView.setSyncScrollListener(new CarInfoCmpActivity.ScrollSyncListener(activity));
			// Posted so it runs after the row is attached and laid out; a row that appears while
			// the table is scrolled then starts at the same offset as the rows already on screen.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(activity.getScrollX(), activity.getScrollY());
				}
			});
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}

		List<SingleCarCmpInfo> carInfos = carCmpInfo.getCarInfos();

		String category = carCmpInfo.getCategoryList().get(groupPosition);
		final String param = carCmpInfo.getParamMap().get(category).get(childPosition);
		viewHolder.nameView.setText(param);

		final View viewRef = convertView;
		final ChildViewHolder holderRef = viewHolder;
		final ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		// The height is reset to 40dp on every bind because a recycled row may still carry the
		// 56dp height set for an earlier, longer parameter name.
		layoutParams.height = UiUtils.dipToPx(activity, 40);

		// The name's line count is only known after layout, hence the post; a name that wraps to
		// three or more lines raises the row to 56dp and requests a new layout.
		viewHolder.nameView.post(new Runnable() {

			@Override
			public void run() {
				Layout layout = holderRef.nameView.getLayout();
				if (layout != null && layout.getLineCount() >= 3) {
					layoutParams.height = UiUtils.dipToPx(activity, 56);
					viewRef.requestLayout();
				}
			}
		});

		// index walks the value cells in step with the cars, reusing cells already in the row and
		// creating missing ones at 128dp wide.
		int index = 0;

		for (SingleCarCmpInfo cmpInfo : carInfos) {
			TextView valueView;
			View childView = viewHolder.infoLayout.getChildAt(index++);
			if (childView != null) {
				valueView = (TextView) childView;
			} else {
				valueView = new TextView(activity);
				valueView.setTextSize(12);
				valueView.setPadding(UiUtils.dipToPx(activity, 10), 0, UiUtils.dipToPx(activity, 10), 0);
				valueView.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						UiUtils.dipToPx(activity, 128), ViewGroup.LayoutParams.MATCH_PARENT);

				viewHolder.infoLayout.addView(valueView, params);
			}

			Map<String, Map<String, String>> values = cmpInfo.getValues();
			// A car with no values at all, or none for this category, gets an empty cell rather
			// than keeping the text a recycled cell showed before.
			if (values == null) {
				valueView.setText("");
			} else {
				Map<String, String> ps = values.get(category);
				if (ps == null) {
					valueView.setText("");
				} else {
					valueView.setText(ps.get(param));
				}
			}
			// Only the parameter equal to this literal gets orange text. The background is cleared
			// first so that a recycled cell does not keep an earlier car's highlight.
			valueView.setTextColor("报价".equals(param) ? 0xFFFF6600 : 0xFF333333);
			valueView.setBackgroundColor(Color.TRANSPARENT);
			Map<String, Map<String, String>> colors = cmpInfo.getColors();
			if (colors != null) {
				Map<String, String> ps = colors.get(category);
				if (ps != null && ps.get(param) != null) {
					// The colour string must be in a form Color.parseColor accepts, otherwise it
					// throws IllegalArgumentException.
					valueView.setBackgroundColor(Color.parseColor(ps.get(param)));
				}
			}

		}
		// Cells left over from a wider earlier binding are dropped. Example: a recycled row
		// holding 4 cells, bound for 3 cars, ends with index 3, so n = 1 cell is removed.
		int n = viewHolder.infoLayout.getChildCount() - index;
		if (n > 0) {
			viewHolder.infoLayout.removeViews(index, n);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String category = carCmpInfo.getCategoryList().get(groupPosition);
		// A category absent from the parameter map counts as having no children.
		return carCmpInfo.getParamMap().get(category) == null ? 0 : carCmpInfo.getParamMap().get(category).size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return carCmpInfo.getCategoryList().size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Child rows are built directly from the parameter map in getChildView, so no child object or
	 * id is exposed.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_cmp_category_item, parent, false);
			viewHolder = new GroupViewHolder();
			viewHolder.categoryView = (TextView) convertView.findViewById(R.id.tv_cat);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		viewHolder.categoryView.setText(carCmpInfo.getCategoryList().get(groupPosition));
		return convertView;
	}

}
