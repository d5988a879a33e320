/*
 * Shows a car's configuration page in a WebView and, when the page asks for it, turns the header's
 * second icon into an add-to-compare button with a count badge. onCreate builds the page address
 * from the Serializable "info" extra and appends the optional "carId" extra only when it is
 * present. The page signals through the refreshContrastButton JavaScript callback, which sets
 * needAddButton and redraws the button. onRestart redraws it again so the badge follows changes
 * made on the compare screen. Compared car ids live in CarCompareStore; they are read when the
 * button is drawn and written on the first add.
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.privetor.component.LoadingDialog;
import com.privetor.component.ProgressWebChromeClient;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.privetor.util.UiUtils;

import com.ralrevel.toc.module.car.compare.CarCompareStore;

import analytics.Track;
import app.extensions.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class CarConfigureActivity extends NoFragmentActivity {
	private WebView webView;
	private String carId;
	/**
	 * Starts false and is set only by refreshContrastButton, so the button stays hidden until the
	 * page calls it.
	 */
	private boolean needAddButton;
	private TextView countView;

	private void updateContrastButton() {
		if (!needAddButton) {
			return;
		}
		if (AppUtils.isBlank(carId)) {
			return;
		}
		ImageButton rightButton = (ImageButton) findViewById(com.caltevio.activity.R.id.icon2);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.getLayoutParams().height = UiUtils.dipToPx(this, 20);
		rightButton.setPadding(0, 0, 0, 0);
		rightButton.requestLayout();
		rightButton.setImageResource(R.drawable.car_duibi_blk);
		Set<String> carIds = CarCompareStore.INSTANCE.getCompareCarIds(this);
		// With stored ids {A, B} and carId B, the badge shows 2; with carId C, it is hidden.
		boolean isIn = carIds != null && carIds.contains(carId);
		if (isIn) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(String.valueOf(carIds.size()));
		} else {
			countView.setVisibility(View.GONE);
		}
		// The click handler uses the membership and the id set captured here, so state from the
		// last redraw decides what a click does.
		final boolean finalIsIn = isIn;
		rightButton.setOnClickListener(view -> {
			ArrayList carIdList;
			if (carIds == null) {
				carIdList = new ArrayList<>();
			} else {
				// Copied so that adding to the list leaves the stored set untouched until it is
				// saved.
				carIdList = new ArrayList<>(carIds);
			}
			// With 20 or more ids stored, nothing is added: a dialog offers to open the compare
			// selection screen instead.
			if (carIdList.size() >= 20) {
				new DialogBuilder(this).setMessage("\u6700\u591a\u652f\u6301\u6dfb\u52a020\u6b3e\u8f66\u578b")
						.setTitle("\u6e29\u99a8\u63d0\u793a")
						.setSureText("\u53bb\u5220\u9664")
						.setSureListener(sureButton ->
								startActivity(new Intent(CarConfigureActivity.this, CarInfoCmpSelectActivity.class)
										.putExtra("from", 2)))
						.create().show();
				return;
			}
			if (!finalIsIn) {
				// Inserted at the front, and the LinkedHashSet used when saving keeps that order,
				// so the newest car comes first.
				carIdList.add(0, carId);
				new Track().addParam("来源", "二手车详情页车型配置页").logEvent("车源详情加入对比");
			}
			// A visible badge means the car was already in the list or was added by an earlier
			// click, so the click opens the compare screen instead of saving again.
			if (countView.getVisibility() == View.VISIBLE) {
				startActivity(new Intent(CarConfigureActivity.this, CarInfoCmpSelectActivity.class)
						.putExtra("from", 2));
				return;
			}
			countView.setVisibility(View.VISIBLE);
			countView.setText(String.valueOf(carIdList.size()));
			CarCompareStore
					.INSTANCE.saveCompareCarIds(CarConfigureActivity.this, new LinkedHashSet<>(carIdList));
			// For example, one other stored id gives a list of 2, which opens the compare screen
			// at once; an empty store gives 1, and the user stays here.
			if (carIdList.size() > 1) {
				startActivity(new Intent(CarConfigureActivity.this, CarInfoCmpSelectActivity.class)
						.putExtra("from", 2));
			}
		});
	}

	@SuppressLint("JavascriptInterface") private void initWebView() {
		webView = ((WebView) findViewById(R.id.webview));
		ProgressBar indicator = (ProgressBar) findViewById(com.caltevio.activity.R.id.progressBar);
		ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(indicator);
		webView.setWebChromeClient(webChromeClient);
		WebSettings settings = webView.getSettings();
		// Caching is off, so each load fetches the page afresh. The activity is exposed to the
		// page as baseJavascript, and only its @JavascriptInterface methods can be called from
		// script.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "baseJavascript");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.caltevio.activity.R.id.icon1:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_configure);
		setTitleBar("车辆配置", R.drawable.left_arrow, 0);
		findViewById(com.caltevio.activity.R.id.icon1).setOnClickListener(this);
		countView = new TextView(this);
		countView.setBackgroundResource(R.drawable.msg_count);
		countView.setTextColor(Color.WHITE);
		countView.setTextSize(10);
		countView.setPadding(UiUtils.dipToPx(this, 4), 0, UiUtils.dipToPx(this, 4), 0);
		countView.setGravity(Gravity.CENTER);
		countView.setIncludeFontPadding(false);
		countView.setVisibility(View.GONE);

		RelativeLayout rl = (RelativeLayout) findViewById(com.caltevio.activity.R.id.header_rl);
		// The badge is 12dp tall and right-aligned to icon2, offset 10dp down and 17dp in from
		// that edge.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtils.dipToPx(this, 12));
		rlp.addRule(RelativeLayout.ALIGN_RIGHT, com.caltevio.activity.R.id.icon2);
		rlp.setMargins(0, UiUtils.dipToPx(this, 10), UiUtils.dipToPx(this, 17), 0);
		rl.addView(countView, rlp);
		initWebView();
		loadingDialog = new LoadingDialog(this);
		BaseAssessInfo data = (BaseAssessInfo) getIntent().getSerializableExtra("info");
		// The city extra is converted to an int and mapped to a name for the region parameter.
		String url = DataLoader.getServerURL() + "/modelConfigure/modelConfigure/new_simple_c" + "?modelId=" + data.getModel() + "&mile=" + data.getMile() + "&regDate=" + data.getRegDate() + "&region=" + Data.getCityName(NumberUtils.toInt(data.getCity()));
		carId = getIntent().getStringExtra("carId");
		if (AppUtils.isNotEmpty(carId)) {
			// These parameters ask the page to show the compare button; the page answers through
			// refreshContrastButton.
			url = url + "&carId=" + carId + "&addCarContrastButton=1";
		}
		setPageUrl(url);
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			// The WebView is detached from its parent before destroy(), and the field is nulled so
			// later calls skip it.
			if (parent instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/** The address of the configuration page the web view shows. */
	private String pageUrl;

	void setPageUrl(String url) {
		pageUrl = url;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the compare screen may have changed the stored ids, so the badge and
		// click state are rebuilt.
		updateContrastButton();
	}

	@Keep
	@JavascriptInterface
	public void refreshContrastButton(String s) {
		// Script calls arrive off the main thread, so the view work is posted to the UI thread.
		// The argument is not used.
		runOnUiThread(() -> {
			needAddButton = true;
			updateContrastButton();
		});
	}
}
