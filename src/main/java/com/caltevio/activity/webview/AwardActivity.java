/*
 * Shows the local page award.html under the title "活动详情". Every link the page tries to follow has
 * its webv prefix stripped and is opened through ACTION_VIEW in another app instead of loading
 * here.
 */
package com.caltevio.activity.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevio.activity.R;
import com.privetor.util.AppUtils;
import com.privetor.activity.webview.WebViewActivity;

public class AwardActivity extends WebViewActivity {


		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_webview);
				setTitleText("活动详情");
				initWebView();
				webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String proposedUrl) {
								// Returning true means the WebView never navigates by itself;
								// every link leaves through startActivity.
								String u = AppUtils.stripWebvPrefix(proposedUrl);
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(u));
								startActivity(intent);
								return true;
						}
				});
				url = "award.html";
				loadPage(url, false);
		}

}
