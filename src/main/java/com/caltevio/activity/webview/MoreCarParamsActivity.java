/*
 * Shows detail_more.html titled "更多参数配置". After each page load it calls the page's
 * getModelConfigure with the "modelId" intent extra and DataLoader.CURRENT_SERVER, both quoted.
 */
package com.caltevio.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;
import com.privetor.activity.webview.WebViewActivity;

public class MoreCarParamsActivity extends WebViewActivity {

	private String modelId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
        setTitleText("更多参数配置");
        modelId = getIntent().getStringExtra("modelId");
        initWebView();
        webView.setWebViewClient(new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
		        // This uses the CURRENT_SERVER field rather than the getServerURL call that the
		        // statistics pages use.
		        view.loadUrl(MessageFormat.format(
		                "javascript:getModelConfigure({0}, {1})",
		                AppUtils.quote(modelId), AppUtils.quote(DataLoader.CURRENT_SERVER)));
		    }
		});
        url = "detail_more.html";
		loadPage(url, false);
	}


}
