/*
 * Shows an ad or detail web page. The URL and an optional title come from the starting intent. It
 * configures zoom, wide-viewport fitting, JavaScript and DOM storage. The title is taken from the
 * extra first and from the page second. Downloads and non-http links are handed to outside apps,
 * while http and https links load in place. Back steps through the page history before leaving the
 * screen.
 */
package com.caltevio.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.caltevio.activity.R;
import com.caltevio.component.ProgressWebChromeClient;
import com.caltevio.util.StringUtils;

import java.util.List;

public class AdWebviewActivity extends BaseWebViewActivity {
		
		/**
		 * Bound to R.id.cha. It is made visible whenever back navigates inside the page history.
		 */
		private ImageButton closeButton;			// 关闭按钮
		/**
		 * A non-blank value here always wins over the page's own title.
		 */
		private String pageTitle = "";		// 传入的标题
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_webview);
				// 初始化控件
				closeButton = (ImageButton) findViewById(R.id.cha);
				closeButton.setImageResource(R.drawable.nav_close);
				closeButton.setOnClickListener(this);

				Intent intent = getIntent();
				// url must be non-null, because startsWith is called on it before loading.
				this.url = intent.getStringExtra("url");
				if (StringUtils.isNotBlank(intent.getStringExtra("title"))) {
						this.pageTitle = intent.getStringExtra("title");
				}
				// 初始化webview
				initWebView();
				WebSettings webSettings = webView.getSettings();
				// Zoom controls, wide viewport and overview mode together make wide pages open
				// fitted to the screen width.
				webSettings.setBuiltInZoomControls(true);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setSavePassword(true);
				webSettings.setSaveFormData(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webView.setWebChromeClient(new ProgressWebChromeClient(progressBar) {
						@Override
						public void onReceivedTitle(WebView view, String title) {
								// The title is chosen in order: the extra, then the page title
								// unless it contains "about:blank", then the fallback "详情". With
								// no extra and a page titled "about:blank", the fallback is shown.
								if (StringUtils.isNotBlank(pageTitle)) {
										setTitleText(pageTitle);
								} else {
										if (StringUtils.isNotBlank(title) && !title.contains("about:blank")) {
												setTitleText(title);
										} else {
												setTitleText("详情");
										}
								}
								super.onReceivedTitle(view, title);
						}
				});

				// A download opens the URL in whatever app handles ACTION_VIEW and closes this
				// screen. If no app can take it, a toast is shown and the screen stays.
				webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
						Uri uri = Uri.parse(downloadUrl);
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
						try {
								startActivity(viewIntent);
								finish();
						} catch (Exception e) {
								showToast("未找到系统浏览器下载");
						}
				});
				webView.setWebViewClient(new BaseWebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String proposedUrl) {
								// http and https URLs return false, so the WebView loads them.
								// Every other scheme, such as "tel:123", is always consumed and at
								// most launched externally.
								boolean override = false;
								if (isExternalUrl(proposedUrl)) {
										Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(proposedUrl));
										if (canHandleIntent(getApplicationContext(), i) && externalLaunchAllowed) {
												externalLaunchAllowed = false;
												try {
														// NEW_TASK is set because the launch goes through
														// the application context check path.
														i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(i);
												} catch (Exception e1) {
												}
										}
										override = true;
								}
								return override;
						}

				});

				// 加载url
				if (!url.startsWith("http")) {
						url = "https://" + url;
				}
				webView.loadUrl(url);
		}

		/**
		 * Cleared on the first external launch and never set back in this class, so later non-http
		 * links in the same screen are swallowed without opening anything.
		 */
		boolean externalLaunchAllowed = true;

		public boolean isExternalUrl(String url) {
				return !isHttpUrl(url);
		}

		/**
		 * 判断是否为http:或https:开头的url
		 */
		public boolean isHttpUrl(String url) {
				// The check is case-sensitive and null yields false. Both "HTTP:" and null
				// therefore count as external.
				return url != null && (url.startsWith("http:") || url.startsWith("https:"));
		}

		/**
		 * Returns true when at least one activity resolves the intent; any exception from the
		 * package manager yields false.
		 */
		public static boolean canHandleIntent(Context context, Intent intent) {
				boolean canHandle = false;
				try {
						PackageManager pm = context.getPackageManager();
						List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
						if (!list.isEmpty()) {
								canHandle = true;
						}
				} catch (Exception e) {
				}
				return canHandle;
		}


		@Override
		public void onClick(View v) {
				switch (v.getId()) {
						// img_left goes through onBackPressed, so it walks the page history first.
						case R.id.img_left:
								onBackPressed();
								break;
						case R.id.cha:
								finish();
						default:
								super.onClick(v);
								break;
				}
		}

		@Override
		public void onBackPressed() {
				// After stepping back, the close button is shown so the user can leave without
				// walking the whole history.
				if (webView.canGoBack()) {
						closeButton.setVisibility(View.VISIBLE);
						webView.goBack();
				} else {
						finish();
				}
		}

}
