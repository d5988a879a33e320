/*
 * Shows a side-by-side comparison of the cars whose ids and info objects arrive in the launching
 * Intent. loadCompareData fetches the comparison on a background thread and posts the result to
 * messageHandler. The handler stores it in the static compareInfo, builds one header column per
 * car and fills the expandable list by category. Removing a car or switching between full and
 * differences-only mode edits the state and reloads through the same path. HeaderScrollSync
 * mirrors horizontal header scrolls across every registered scroll view, and the floating category
 * title follows the group at the list's top.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevio.R;
import com.caltevio.adapter.CarCmpAdapter;
import com.caltevio.component.NetHintView;
import com.caltevio.component.ObservableHorizontalScrollView;
import com.caltevio.component.ScrollListener;
import com.caltevio.contact.ContactLoader;
import com.caltevio.data.CarCmpInfo;
import com.caltevio.data.CarInfo;
import com.caltevio.data.RestResult;
import com.caltevio.data.SingleCarCmpInfo;
import com.caltevio.util.Analytics;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CarInfoCmpActivity extends BaseActivity {

	/**
	 * DATA_RECEIVED stores the result and chains to SHOW_CARS, which rebuilds the screen;
	 * LOAD_FAILED shows the bad-network hint.
	 */
	private static final int MSG_LOAD_FAILED = 0, MSG_SHOW_CARS = 1,
			MSG_DATA_RECEIVED = 2;

	NetHintView hintView;

	TextView categoryTitle;

	// 汇总车信息的容器
	LinearLayout headerContainer;

	View contentView;

	ExpandableListView expandableList;

	CarCmpAdapter adapter;

	/**
	 * Group index last written to categoryTitle, so onScroll rewrites the title only when the top
	 * group changes.
	 */
	private int currentGroup;

	private int scrollX, scrollY;

	private TextView diffToggle;

	List<String> carIds;

	List<CarInfo> carInfos;

	/**
	 * Comma-joined carIds sent with the comparison request; joinIds rebuilds it whenever carIds
	 * changes.
	 */
	String idsParam;

	private List<ObservableHorizontalScrollView> headerScrollViews = new ArrayList<ObservableHorizontalScrollView>();;

	ContactLoader contactLoader;

	/**
	 * Created as a field while the activity is built on the UI thread, so results posted from the
	 * loader thread are applied to views here.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A result can arrive after the user has left, so a finishing activity's views are not
			// touched.
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_DATA_RECEIVED:

				hintView.setVisibility(View.GONE);

				compareInfo = (CarCmpInfo) msg.obj;

				sendEmptyMessage(MSG_SHOW_CARS);

				break;
			case MSG_SHOW_CARS:

				// 对比了几台车
				List<SingleCarCmpInfo> cmpCarInfos = compareInfo.getCarInfos();

				// A reload after a removal or mode switch rebuilds every column, so old columns
				// are cleared first.
				headerContainer.removeAllViews();

				int size = cmpCarInfos.size();

				RemoveCarListener removeListener;

				for (int i = 0; i < size; i++) {
					SingleCarCmpInfo info = cmpCarInfos.get(i);

					View v = getLayoutInflater().inflate(
							R.layout.car_cmp_header, null);
					
					// Each column is fixed at 132 dp wide and takes its height from its content.
					v.setLayoutParams(new RelativeLayout.LayoutParams(ViewUtils.dpToPx(CarInfoCmpActivity.this, 132), LinearLayout.LayoutParams.WRAP_CONTENT));

					ImageView imgView = (ImageView) v.findViewById(R.id.iv_img);
					ImageLoader.load(info.getImgUrl(), imgView);

					TextView nameText = (TextView) v.findViewById(R.id.tv_name);
					nameText.setText(info.getModelName());

					v.findViewById(R.id.tv_phone).setOnClickListener(
							phoneView -> {
								MobclickAgent.onEvent(CarInfoCmpActivity.this, "click_compare_tel");
								Analytics.getInstance().trackContactClick("车辆对比结果页");
								// A new loader replaces the field on each tap. The phone button
								// stays unclickable from onStart until onSuccess or onFailure
								// re-enables it.
								contactLoader = new ContactLoader(CarInfoCmpActivity.this, new ContactLoader.Callback() {

									@Override
									public void onStart() {
										v.findViewById(R.id.tv_phone).setClickable(false);
										hintView.showLoading("正在获取联系方式...");
									}

									@Override
									public void onSuccess(String s) {
										v.findViewById(R.id.tv_phone).setClickable(true);
										hintView.setVisibility(View.GONE);
										if (StringUtils.hasText(s)) {
											Analytics.getInstance().trackContactResult("联系成功",
													info.getSourceName(), info.getCarID(), s, getDiffFlag());
										} else {
											hintView.setVisibility(View.GONE);
										}
									}

									@Override
									public void onFailure(String s) {
										v.findViewById(R.id.tv_phone).setClickable(true);
										hintView.setVisibility(View.GONE);
										if (StringUtils.hasText(s)) {
											Analytics.getInstance().trackContactResult("联系失败",
													info.getSourceName(), info.getCarID(), s, getDiffFlag());
										} else {
											hintView.setVisibility(View.GONE);
										}
									}
								});
								contactLoader.load(info.getTel(), info.getCarID(), info.getUrl(), info.getCarSource());
							});
					
					headerContainer.addView(v);

					// A 1 dp full-height line follows each column, so three cars give the
					// container six children.
					LinearLayout lineContainer = new LinearLayout(CarInfoCmpActivity.this);
					lineContainer.setBackgroundResource(R.color.line);
					
					lineContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.dpToPx(CarInfoCmpActivity.this, 1), LinearLayout.LayoutParams.MATCH_PARENT));

					headerContainer.addView(lineContainer);
					
					// With exactly two cars the remove button is hidden, so removal from a larger
					// set stops at two. Otherwise each column's listener captures its own index i.
					if (size == 2) {
						v.findViewById(R.id.tv_remove)
								.setVisibility(View.GONE);
					} else {
						removeListener = new RemoveCarListener(i);
						v.findViewById(R.id.tv_remove).setOnClickListener(
								removeListener);
					}

				}

				adapter = new CarCmpAdapter(CarInfoCmpActivity.this,
						compareInfo);
				
			
				
				expandableList.setAdapter(adapter);
				
				// Every category group starts expanded.
				for(int i = 0; i < compareInfo.getCategoryList().size(); i++){
					expandableList.expandGroup(i);
				}
				
				contentView.setVisibility(View.VISIBLE);

				// The title starts at the first category, which needs a non-empty category list.
				categoryTitle.setText(compareInfo.getCategoryList().get(0));

				expandableList.setSelectedGroup(0);
				
				hintView.setVisibility(View.GONE);
				
				break;
			case MSG_LOAD_FAILED:
				hintView.showBadNetwork();
				break;
			}

		}

	};

	// "0" 查看全部, "1" 查看不同
	private String compareMode = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_car_info);

		setTitleBar("车辆对比", R.drawable.left_arrow, 0);
		
		Intent intent = getIntent();

		// ids and carInfos are read as parallel lists in the same order, because RemoveCarListener
		// removes the same index from both.
		carIds = (List<String>) intent.getSerializableExtra("ids");

		joinIds();

		carInfos = (List<CarInfo>) intent.getSerializableExtra("carInfos");

		headerContainer = (LinearLayout) findViewById(R.id.ll_car_container);

		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(v -> finish());

		hintView = (NetHintView) findViewById(R.id.nhv_hint);
		hintView.setBadReloadClick(this);

		diffToggle = (TextView) findViewById(R.id.tv_different);
		diffToggle.setOnClickListener(this);

		contentView = findViewById(R.id.ll_content);
		// Tapping the content area toggles the group whose name is shown in the floating title,
		// then scrolls that group to the top.
		contentView.setOnClickListener(v -> {
			// 展开或收起当前标题对应的分类
			String category = categoryTitle.getText().toString();
			int index = compareInfo.getCategoryList().indexOf(category);
			if (expandableList.isGroupExpanded(index)) {
				expandableList.collapseGroup(index);
			} else {
				expandableList.expandGroup(index);
			}
			expandableList.setSelectedGroup(index);
		});

		categoryTitle = (TextView) findViewById(R.id.tv_cat);

		expandableList = (ExpandableListView) findViewById(R.id.lv_infos);
		expandableList.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
		expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 获取当前类型并改变标题

				ExpandableListView listView = (ExpandableListView) view;
				// The item under the list's top-left pixel decides which category is on top;
				// pointToPosition returns INVALID_POSITION when no item is there.
				int position = view.pointToPosition(0, 0);

				if (position != AdapterView.INVALID_POSITION) {
					long pos = listView.getExpandableListPosition(position);
					int groupPos = ExpandableListView.getPackedPositionGroup(pos);

					if (groupPos != currentGroup) {
						currentGroup = groupPos;
						// compareInfo is null before the first result arrives and after finish.
						if (compareInfo != null) {
							categoryTitle.setText(compareInfo.getCategoryList()
									.get(groupPos));
						}
					}

				}

			}
		});

		expandableList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Scrolling the expanded group to the top keeps the floating title in step
						// with it.
						expandableList.setSelectedGroup(groupPosition);
					}

				});

		ObservableHorizontalScrollView firstHeaderScroll = (ObservableHorizontalScrollView) findViewById(R.id.hsv_header);
		addHeaderScrollView(firstHeaderScroll);
		firstHeaderScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		// Only the header scroll from the layout is registered here; addHeaderScrollView lets
		// other scroll views join the same sync list.
		firstHeaderScroll.setSyncScrollListener(new HeaderScrollSync(this));

		loadCompareData(compareMode);

	}
	
	/**
	 * Falls back to "0" when no diff filter is set.
	 */
	public String getDiffFlag(){
		if(hasDiffFilter()){
			return getDiffFilter().getFlag();
		}
		return "0";
	}

	/**
	 * For ["12","34","56"] this gives "12,34,56". A null or empty list leaves idsParam as it was.
	 */
	private void joinIds() {
		if (carIds != null && carIds.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < carIds.size(); i++) {
				sb.append(carIds.get(i));
				if (i != carIds.size() - 1) {
					sb.append(",");
				}
			}

			idsParam = sb.toString();
		}
	}

	/**
	 * Static, so it is shared by every instance of this activity; finish clears it.
	 */
	static CarCmpInfo compareInfo;

	class RemoveCarListener implements View.OnClickListener {
		int position;

		RemoveCarListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Removing the same index from both lists keeps ids and infos paired. The reload then
			// rebuilds the headers, so each new listener gets its new index.
			carIds.remove(position);
			carInfos.remove(position);

			joinIds();

			loadCompareData(compareMode);

		}

	}

	// 点击事件

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_different:

			// The label doubles as state. "查看不同" means all rows are showing, so a tap switches to
			// mode "1" and relabels. The other label switches back to "0".
			if ("查看不同".equals(diffToggle.getText().toString())) {
				
				Analytics.getInstance().trackPageView("车辆对比结果页");
				MobclickAgent.onEvent(this, "click_different_icon");

				diffToggle.setText("查看全部");

				compareMode = "1";

			} else {

				diffToggle.setText("查看不同");

				compareMode = "0";

			}

			loadCompareData(compareMode);
			break;

		case R.id.btn_bad_reload:
			// The retry reuses the current mode, so a failed differences-only load is retried in
			// that mode.
			loadCompareData(compareMode);
			break;
		}
	}

	/**
	 * The spinner shows before the request runs off the UI thread. If either list is null or
	 * empty, no message is posted and the loading hint stays on screen.
	 */
	private void loadCompareData(String flag) {
		hintView.showLoading();
		new Thread(() -> {
			if (carIds != null && carIds.size() != 0 && carInfos != null && carInfos.size() != 0) {
				RestResult result = api.getCarCmpResult(idsParam, carInfos, flag);
				if (result.isSuccess()) {
					messageHandler.obtainMessage(MSG_DATA_RECEIVED, result.getData()).sendToTarget();
				} else {
					messageHandler.obtainMessage(MSG_LOAD_FAILED, result.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	
	//头部联动的滚动监听
	public static class HeaderScrollSync implements ScrollListener {

		private CarInfoCmpActivity activity;

		public HeaderScrollSync(CarInfoCmpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollChanged(ObservableHorizontalScrollView scrollView,
				int x, int y, int oldX, int oldY) {

			List<ObservableHorizontalScrollView> headerScrolls = activity
					.getHeaderScrollViews();

			// Every other registered view moves to the same offset; the source view is skipped
			// because it is already there.
			for (ObservableHorizontalScrollView scroll : headerScrolls) {
				if (scroll != scrollView) {
					scroll.scrollTo(x, y);
				}
			}

			// The last offset is stored so it can be read back through getScrollX and getScrollY.
			activity.setScrollX(x);
			activity.setScrollY(y);

		}
	};

	public void addHeaderScrollView(ObservableHorizontalScrollView scrollView) {
		headerScrollViews.add(scrollView);
	}

	public List<ObservableHorizontalScrollView> getHeaderScrollViews() {
		return headerScrollViews;
	}

	public int getScrollX() {
		return scrollX;
	}

	public void setScrollX(int scrollX) {
		this.scrollX = scrollX;
	}

	public int getScrollY() {
		return scrollY;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	@Override
	public void finish() {
		// Clears the static comparison result before the activity closes.
		compareInfo = null;
		super.finish();
	}

}
