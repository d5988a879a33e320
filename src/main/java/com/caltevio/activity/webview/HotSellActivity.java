/*
 * Ranking page built on hotsell.html. loadData looks up the numeric id for cityName and passes the
 * id, the city name and the server URL, each quoted, into the page's showSeriesEvalCount function.
 * The two name methods give the base class a plain and a city-prefixed page name.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;

/**
 * 热销车排行榜页面
 *
 */
public class HotSellActivity extends BaseStatisticsWebActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.url = "hotsell.html";
				loadPage(url, false);
		}

		@Override
		public String getPageName() {
				return "热销车系排行榜";
		}

		@Override
		protected String getCityPageName() {
				return cityName + "热销车系排行榜";
		}

		@Override
		protected void loadData() {
				// The id is turned into a string so it can be quoted like the other two arguments.
				String s = String.valueOf(Data.getCityID(cityName));
				webView.loadUrl(MessageFormat.format("javascript:showSeriesEvalCount({0},{1},{2})",
								AppUtils.quote(s), AppUtils.quote(cityName), AppUtils.quote(DataLoader.getServerURL())));
		}
}
