/*
 * Shows a car's configuration in a WebView. The page URL is built from the BaseAssessInfo passed
 * under the "info" extra. The WebView is set up before loading, and it is detached and destroyed
 * when the activity ends.
 */
package com.caltevio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralrevel.toc.util.CityCodeUtil;
import com.caltevio.R;
import com.caltevio.component.LoadingDialog;
import com.caltevio.component.ProgressWebChromeClient;
import com.caltevio.data.BaseAssessInfo;
import com.caltevio.data.Data;
import com.caltevio.data.DataLoader;

/**
 * 车辆配置
 */
public class CarConfigureActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_configure);
		setTitleBar("车辆配置",R.drawable.left_arrow, 0);
		// The activity itself is the click listener. onClick below handles only the back button.
		findViewById(R.id.backButton).setOnClickListener(this);

		initWebView();
		loadingDialog = new LoadingDialog(this);

		// The "info" extra must be present. If it is null, the getModel call below throws.
		BaseAssessInfo baseAssessInfo = (BaseAssessInfo) getIntent().getSerializableExtra("info");
		// The city is converted to an id, and then to a name, before going into the region
		// parameter.
		String url = DataLoader.getServerURL() + "/modelConfigure/modelConfigure/new_simple_c?modelId=" +
				baseAssessInfo.getModel() + "&mile=" + baseAssessInfo.getMile() + "&regDate=" + baseAssessInfo.getRegDate() + "&region=" + Data.getCityName(CityCodeUtil.toCityId(baseAssessInfo.getCity()));
		setPageUrl(url);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton:
				this.finish();
				break;
		}
	}

	private void initWebView(){
		webView = (WebView) this.findViewById(R.id.webView);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
		ProgressWebChromeClient mProgressWebChromeClient = new ProgressWebChromeClient(progressBar);
		webView.setWebChromeClient(mProgressWebChromeClient);
		WebSettings webSettings = webView.getSettings();
		// Disables the cache, so each visit loads the page from the server again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);
	}

	@Override
	public void onDestroy() {
		// Removed from its parent before destroy, so the layout no longer refers to a destroyed
		// WebView. This runs before super.onDestroy.
		if (webView != null) {
			if(webView.getParent() instanceof ViewGroup){
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroy();   }
}
