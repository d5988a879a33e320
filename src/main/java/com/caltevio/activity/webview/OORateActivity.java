/*
 * Market-trend page built on trend.html. loadData looks up the id for cityName and passes the id,
 * the city name and the server URL, each quoted, into the page's showOORate function. The name
 * methods give plain and city-prefixed page names.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;

public class OORateActivity extends BaseStatisticsWebActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        url = "trend.html";
        loadPage(url, false);
	}

	@Override
	public String getPageName() {
		return "二手车市场趋势";
	}

	@Override
	protected String getCityPageName() {
		return cityName + "二手车市场趋势";
	}

	@Override
	protected void loadData() {
		String s = String.valueOf(Data.getCityID(cityName));
		webView.loadUrl(MessageFormat.format(
                "javascript:showOORate({0},{1},{2})", AppUtils.quote(s),
                AppUtils.quote(cityName), AppUtils.quote(DataLoader.getServerURL())));
	}

}
