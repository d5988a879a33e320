/*
 * Shows every city Data knows in one indexed list, below a header holding the current location and
 * recent picks, and returns the chosen name to the caller as the "cityName" result extra. Only
 * names with a positive city id from Data are accepted, and they are saved to a six-slot history
 * in this activity's own preferences. A location request answers through the handler, which
 * selects the located city and dismisses the loading dialog. The side letter bar scrolls the list
 * by initial.
 */
package com.privetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.CityAdapter;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SlideBar;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetCityActivity extends NoFragmentActivity {
	private CityAdapter cityAdapter;
	private ListView cityListView;
	private TextView gpsCityText;
	private static final String LOCATE_LABEL="定位";

	/**
	 * One message kind carries the located city in obj and another an error text. The dialog is
	 * dismissed for every message, including unknown kinds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String curCity = "";
			switch (msg.what) {
			case 16716340:
				curCity = (String) msg.obj;
				gpsCityText.setText(curCity);
				if (AppUtils.isNotEmpty(curCity)) {
					showToastMessage("定位到:" + curCity);
					selectCity(curCity);
				}
				break;
			case -1044481:
				String errorinfo = (String) msg.obj;
				showToastMessage(errorinfo);
				break;
			}
			loadingDialog.dismissDialog();
		}
	};
	
	/**
	 * Dereferences cityAdapter, so it must run after the adapter is created, which is why onCreate
	 * calls it last.
	 */
	private void setupLetterBar() {
		SlideBar slideBar = (SlideBar) findViewById(com.caltevio.activity.R.id.slideBar);
		slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {

			@Override
			public void onLetterTouched(MotionEvent event, String letter) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					// Row 0 is the header. Other initials add 1 to the adapter position to skip
					// it, so adapter index 7 becomes list row 8.
					if (LOCATE_LABEL.equals(letter)) {
						cityListView.setSelection(0);
					} else {
						int position = cityAdapter.positionOfInitial(letter);
						cityListView.setSelection(position + 1);
					}
				}
			}
			
		});
		
		String[] headers = cityAdapter.combineIndexes(LOCATE_LABEL);
		slideBar.setLetters(headers);
	}

	/**
	 * Reads keys city1 to city6, skips "null" slots and names without a positive city id, and
	 * shows the rest in a non-scrolling three-column grid.
	 */
	private void loadHistoryCities() {
		RecyclerView historyCityListView = findViewById(R.id.history_city);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		List<String> citys = new ArrayList<>();
		for (int i = 1; i < 7; i++) {
			String str = prefs.getString("city" + i, "null");
			if (!str.equals("null")) {
				citys.add(str);
			}
		}
		List<String> cityInfos = new ArrayList<>();
		for (int i = 0; i < citys.size(); i++) {
			if ((Data.getCityID(citys.get(i)) <= 0)) {
				continue;
			}
			cityInfos.add(citys.get(i));
		}
		if (cityInfos.size() > 0) {
			findViewById(com.caltevio.activity.R.id.tv_city).setVisibility(View.VISIBLE);
			historyCityListView.setVisibility(View.VISIBLE);
			historyCityListView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});
			RBAdapter<String> adapter = new RBAdapter<>(this, cityInfos, R.layout.item_history_city);
			adapter.setBindListener((holder, s) -> {
				((TextView) holder.getView(com.caltevio.activity.R.id.tv_city)).setText(s);
				// A history tap returns the name without saving it again.
				holder.getItemView().setOnClickListener(view -> {
					Intent intent = new Intent();
					intent.putExtra("cityName", s);
					setResult(RESULT_OK, intent);
					finish();
				});
			});
			historyCityListView.setAdapter(adapter);
		}
	}

	/**
	 * Empty or unknown names return silently and keep the screen open.
	 */
	private void selectCity(String cityName) {
		if(!AppUtils.isNotEmpty(cityName)) return;
		int cityId = Data.getCityID(cityName);
		if (cityId <= 0) {
			return;
		}
		saveHistoryCity(cityName);
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Newest first and capped at six: [A,B,C,D,E,F] plus G gives [G,A,B,C,D,E]. A name already
	 * present keeps its place, and "null" pads unused slots.
	 */
	private void saveHistoryCity(String cityName) {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		LinkedList<String> citys = new LinkedList<>();
		for (int i = 1; i < 7; i++) {
			citys.add(prefs.getString("city" + i, "null"));
		}
		if (!citys.contains(cityName)) {
			citys.addFirst(cityName);
		}
		for (int j = 1; j < 7; j++) {
			editor.putString("city" + j, citys.get(j - 1));
		}
		editor.apply();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == com.caltevio.activity.R.id.ll_gps_city){
			selectCity(dataLoader.getInitCity());
		}else if(v.getId() == com.caltevio.activity.R.id.icon1){
			finish();
		}else if(v.getId() == R.id.reset_city){
			if (AppUtils.isLocationEnabled(GetCityActivity.this)) {
				// The handler dismisses this dialog once a result or error arrives.
				loadingDialog.showDialog();
				dataLoader.getLocationCity(GetCityActivity.this, handler);
			} else {
				Intent settingsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				PackageManager pm = getPackageManager();
				List<ResolveInfo> resolveInfo = pm.queryIntentActivities(
						settingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
				// Settings are opened only when some activity resolves the intent; the catch
				// covers a launch that still fails.
				if (resolveInfo.size() > 0) {
					showToastMessage("请打开定位");
					try {
						startActivity(settingsIntent);
					} catch (Exception e) {
						showToastMessage("请到系统设置中开启定位");
					}
				} else {
					showToastMessage("请到系统设置中开启定位");
				}
			}	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		initTitleBar(R.string.city_title, R.drawable.left_arrow, 0);
		findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
		loadingDialog=new LoadingDialog(GetCityActivity.this);
		cityListView = (ListView) findViewById(R.id.cityList);
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.city_header, cityListView, false);
		cityListView.addHeaderView(header, null, false);
		findViewById(R.id.reset_city).setOnClickListener(this);
		// Has no dependence on the header label set just below, so this order is free.
		loadHistoryCities();
		gpsCityText = findViewById(R.id.gps_city);
		gpsCityText.setText(dataLoader.getInitCity());
		findViewById(com.caltevio.activity.R.id.ll_gps_city).setOnClickListener(this);
		cityAdapter = new CityAdapter(this, Data.getCities());
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView passes positions that include the header, so 1 is subtracted before
				// asking the unwrapped adapter. String items and nulls are not selectable; only
				// CityInfo rows select a city.
				Object object=cityAdapter.getItem(position-1);
				if (object==null||object instanceof String){
					return;
				}
				CityInfo cityInfo = (CityInfo) object;
				selectCity(cityInfo.getCityName());
			}
		});
		setupLetterBar();
	}
	
}
