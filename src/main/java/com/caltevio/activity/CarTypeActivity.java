/*
 * Lets the user pick a car level from a list and returns the choice to the caller. onCreate builds
 * the adapter around the shared cars list and starts loadCarLevels. That background thread posts
 * either the loaded levels or an error text to CarTypeHandler. The handler refills cars with a
 * no-limit entry first and refreshes the adapter. bindView highlights the entry passed in under
 * "select", and a tap returns the tapped entry under "info" with RESULT_OK.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.adapter.base.BaseListAdapter;
import com.caltevio.adapter.base.ViewHolder;
import com.caltevio.data.RestResult;
import com.caltevio.data.TwoInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarTypeActivity extends BaseActivity {

	private ListView listView;

	/**
	 * Built in a field initializer during activity construction, so the no-argument Handler
	 * constructor ties it to the main thread's looper and background results are handled there.
	 */
	private Handler handler = new CarTypeHandler(this);

	/**
	 * Backing list for the adapter; it is changed only in handleMessage on the main thread, and
	 * after a successful load index 0 is the no-limit entry.
	 */
	private final List<TwoInfo> cars = new ArrayList<TwoInfo>();

	// 加载列表失败
	private final static int MSG_LOAD_FAILED = 0;
	// 加载列表成功
	private final static int MSG_LIST_LOADED = 5;

	/**
	 * The level to highlight; bindView compares it with each row through TwoInfo.equals.
	 */
	private TwoInfo selected;

	private static class CarTypeHandler extends Handler {

		/**
		 * Weak so that a pending message does not keep a closed activity alive; handleMessage
		 * drops the message when the activity is gone or finishing.
		 */
		private WeakReference<CarTypeActivity> activityRef;

		public CarTypeHandler(CarTypeActivity activity) {
			activityRef = new WeakReference<CarTypeActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			CarTypeActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_LOAD_FAILED:
				activity.showToast((String) msg.obj);
				break;
			case MSG_LIST_LOADED:
				// Clearing first makes a reload replace the rows rather than append to them. The
				// no-limit row goes in at position 0 with an empty attach, ahead of the loaded
				// levels.
				activity.cars.clear();
				TwoInfo info = new TwoInfo();
				info.setMain(activity.getResources().getString(
						R.string.no_level_limit));
				info.setAttach("");
				activity.cars.add(0, info);
				// msg.obj is the data loadCarLevels posts on success, cast to a collection of
				// TwoInfo.
				activity.cars.addAll((Collection<TwoInfo>) msg.obj);
				((BaseAdapter) activity.listView.getAdapter())
						.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);

		initTitleBar("选择车辆级别", R.drawable.left_arrow, 0);
		findViewById(R.id.home).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		// With no "select" extra, the default is built like the row the handler prepends, so the
		// no-limit row is the one highlighted.
		selected = (TwoInfo) getIntent().getSerializableExtra("select");
		if (null == selected) {
			selected = new TwoInfo();
			selected.setMain(getResources().getString(R.string.no_level_limit));
			selected.setAttach("");
		}

		listView.setAdapter(new BaseListAdapter<TwoInfo>(this, cars,
				R.layout.new_car_type_item) {

			@Override
			public void bindView(ViewHolder holder, TwoInfo item) {
				ImageView iv_select = (ImageView) holder.getView(R.id.image);
				TextView tv = (TextView) holder.getView(R.id.tv_car_type);
				if (selected.equals(item)) {
					iv_select.setVisibility(View.VISIBLE);
					tv.setTextColor(0xffff6400);
				} else {
					iv_select.setVisibility(View.INVISIBLE);
					tv.setTextColor(0xff333333);
				}
				tv.setText(item.getMain());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 选择选中的iv显示
				view.findViewById(R.id.image).setVisibility(View.VISIBLE);
				TextView text = (TextView) view.findViewById(R.id.tv_car_type);
				text.setTextColor(0xffff6400);

				// 选择之前选中的iv隐藏
				View beforeSelect = listView.getChildAt(cars.indexOf(selected));
				if (null != beforeSelect) {
					beforeSelect.findViewById(R.id.image).setVisibility(
							View.INVISIBLE);
					TextView beforeText = (TextView) beforeSelect
							.findViewById(R.id.tv_car_type);
					beforeText.setTextColor(0xff333333);
				}

				Intent intent = new Intent();
				// The caller reads the chosen level from the "info" extra; finish follows at once,
				// so selected itself is not updated here.
				intent.putExtra("info", (Serializable) cars.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		loadCarLevels();
	}

	private void loadCarLevels() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; the result goes back as a message so the list and
				// toast are touched only on the main thread.
				RestResult result = dataLoader.loadCarLevel();
				if (result.isSuccess()) {
					handler.obtainMessage(MSG_LIST_LOADED, result.getData())
							.sendToTarget();
				} else {
					handler.obtainMessage(MSG_LOAD_FAILED, result.getMessage())
							.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		}
	}
}
