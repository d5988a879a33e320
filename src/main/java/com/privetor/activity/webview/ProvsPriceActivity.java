/*
 * Shows a server-hosted page of per-province prices. It reads the "params" extra and loads the
 * provPricePer page from the server URL. Once the page finishes loading, it runs script that sizes
 * #container from #containerHeight and calls getOtherProvPrices with the params and the server
 * URL.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import java.text.MessageFormat;

public class ProvsPriceActivity extends WebViewActivity {

    private String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setPageTitle(R.string.provs_price);

        params = getIntent().getStringExtra("params");

        final String serverURL = DataLoader.getServerURL(true);
        initWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs on every page finish, including reloads, so the height fix and the
                // data request repeat each time. Both arguments pass through AppUtils.quote before
                // they are placed in the script.
                view.loadUrl("javascript:$('#container').css('height', $('#containerHeight').val()+'px');" +
                        MessageFormat.format("getOtherProvPrices({0},{1})", AppUtils.quote(((params))), AppUtils.quote((serverURL))));
            }

        });
        loadedUrl = serverURL + "/h5pages/H5pages/provPricePer";
        webView.loadUrl(loadedUrl);
    }
}
