/*
 * Shows a topic detail page by loading subject_detail.html through loadPage; each time loading
 * finishes, it calls the page's getSubjectDetail with the topic id, the province and city ids
 * looked up from the city extra, and the server address. Every link the page follows is
 * intercepted. For car_detail links, a background check confirms the car still exists before
 * CarDetailActivity opens; all other links go to AppUtils.openLink.
 */
package com.caltevio.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.CarDetailActivity;
import com.caltevio.activity.R;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.privetor.util.Analytics;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.privetor.activity.webview.WebViewActivity;

public class SubjectDetailActivity extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitle("专题详情");
		initWebView();

		TwoInfo cityAndProvID = Data.getCityAndProvId(getIntent().getStringExtra("city"));

		// An id of "0" becomes an empty string, so the page receives '' instead of a zero id.
		String proID = "0".equals(cityAndProvID.getMain()) ? "" : cityAndProvID.getMain();
		String cityId = "0".equals(cityAndProvID.getAttach()) ? "" : cityAndProvID.getAttach();

		webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Everything after car_detail/ is taken as the id, so ".../car_detail/123" gives
				// 123. Existence is checked on the io scheduler and the outcome is handled on the
				// main thread; returning true means the WebView never loads a link itself.
				if (url.contains("car_detail/")) {
					final String carId = url.split("car_detail/")[1];

					Observable.create(new Observable.OnSubscribe<RestResult>() {
						@Override
						public void call(Subscriber<? super RestResult> subscriber) {
							subscriber.onNext(DataLoader.getInstance(SubjectDetailActivity.this).checkCarExist(carId));
						}
					}).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<RestResult>() {
								@Override
								public void call(RestResult result) {
									if (result.isSuccess()) {
										// True data means the car is still listed, and details
										// open tagged with subFlag fromSub. False shows a
										// removed-listing toast, and a failed request shows the
										// server's message.
										if ((Boolean) result.getData()) {
											Analytics.getInstance().onEvent("专题详情");

											Intent intent = new Intent(SubjectDetailActivity.this, CarDetailActivity.class);
											intent.putExtra("id", carId);
											intent.putExtra("subFlag", "fromSub");
											startActivity(intent);
										} else {
											showToast("该车源已下架");
										}
									} else {
										showToast(result.getMessage());
									}
								}
							});
				} else {
					AppUtils.openLink(url, SubjectDetailActivity.this, "", false);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load; each argument is wrapped by AppUtils.quote before
				// being placed into the call.
				webView.loadUrl(MessageFormat.format("javascript:getSubjectDetail({0},{1},{2},{3})",
						AppUtils.quote(getIntent().getStringExtra("id")), AppUtils.quote(proID), AppUtils.quote(cityId), AppUtils.quote(DataLoader.getServerURL())));
			}
		});

		url = "subject_detail.html";
		loadPage(url, false);
	}


}
