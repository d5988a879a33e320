package com.privetor.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privetor.util.AppUtils;
import com.ralrevel.toc.helper.CopyrightYear;

import analytics.Track;

import java.util.ArrayList;
import java.util.List;

public class DateActivity extends NoFragmentActivity
{
	
	/**
	 * Twelve labels in calendar order, so list position plus one is the month number.
	 */
	ArrayList<String> months = new ArrayList<String>(){
		{
			add("1月");
			add("2月");
			add("3月");
			add("4月");
			add("5月");
			add("6月");
			add("7月");
			add("8月");
			add("9月");
			add("10月");
			add("11月");
			add("12月");
		}
	};
	private ArrayList<String> years = new ArrayList<String>();
	private PopupWindow popupWindow;
	private String selectedYear;
	private String from = "";
	
	protected void showMonthPopup() {
		
		View pv = getLayoutInflater().inflate(R.layout.city_list, null, false);
		ListView listview = (ListView) pv.findViewById(R.id.cityList);
		List<String> data;
		// For the current year only the first getMonth() labels are offered; with a month value of
		// 3, subList(0, 3) gives the labels for months 1 to 3.
		if(selectedYear.equals(String.valueOf(CopyrightYear.INSTANCE.getYear()))){
			int month = CopyrightYear.INSTANCE.getMonth();
			data = months.subList(0, month);
		}else{
			data = months;
		}
		listview.setAdapter(new ArrayAdapter(this, R.layout.city_item, data));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long _id)
			{
				Intent intent = new Intent();
				// Zero-pads to two digits: position 4 gives "05" and position 10 gives "11", so a
				// 2019 pick returns "2019-05" or "2019-11".
				int i = position+1;
				String month = i<10 ? "0"+i : ""+i;
				intent.putExtra("date", selectedYear+"-"+month);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		popupWindow = new PopupWindow(pv, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the popup when the activity stops, so it does not outlive the screen's window.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == com.caltevio.activity.R.id.icon1) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date);
		setTitleBar("选择时间", R.drawable.left_arrow, 0);
		findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
		Intent intent = getIntent();
		if (AppUtils.isNotEmpty(intent.getStringExtra("title"))) {
			setPageTitle(intent.getStringExtra("title"));
		}
		if (AppUtils.isNotEmpty(intent.getStringExtra("from"))) {
			from = intent.getStringExtra("from");
		}
		int year = CopyrightYear.INSTANCE.getYear();
		int dmin = intent.getIntExtra("minRegYear", 2000);
		int dmax = intent.getIntExtra("maxRegYear", year);
		// A sell-car caller gets newest years first, others oldest first; with minRegYear 2018 and
		// maxRegYear 2020 that is 2020, 2019, 2018 versus 2018, 2019, 2020.
		if (from.equals("sellCar")) {
			for (int i = dmax; i >= dmin; i--) {
				years.add(i + "年");
			}
		} else {
			for (int i = dmin; i <= dmax; i++) {
				years.add(i + "年");
			}
		}
		ListView listview = (ListView) findViewById(R.id.cityList);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.date_item, years);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long _id) {
				// The footer row, when present, has position years.size(), so tapping it does not
				// reach years.get.
				if (position >= years.size()) {
					return;
				}
				String date = years.get(position);
				// Strips the year suffix, so "2019年" becomes "2019".
				selectedYear = date.substring(0, date.indexOf("年"));
				if (from.equals("sellCar")) {
					Intent intent = new Intent();
					intent.putExtra("date", selectedYear);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showMonthPopup();
				}
			}
		});
		if (getIntent().getBooleanExtra("needShowMore", false)) {
			// The footer only appears when the range stops before the current year, since it can
			// add nothing otherwise.
			if (dmax < year) {
				View itemFoot = LayoutInflater.from(this).inflate(R.layout.foot_date_layout, null);
				((LinearLayout) itemFoot.findViewById(com.caltevio.activity.R.id.ll_more)).setOnClickListener(v -> {
					new Track()
							.addParam("操作","点击更多年份")
							.logEvent("上牌时间更多年份");
					// Appends the missing years to the end of the list; with maxRegYear 2020 and
					// current year 2022 it adds 2021 and 2022.
					for (int i = dmax + 1; i <= year; ++i) {
						years.add(i + "年");
					}
					// Removing the footer after one use keeps these years from being appended
					// twice.
					listview.removeFooterView(itemFoot);
					adapter.notifyDataSetChanged();
				});
				listview.addFooterView(itemFoot);
			}
			
		}
		
	}
}
