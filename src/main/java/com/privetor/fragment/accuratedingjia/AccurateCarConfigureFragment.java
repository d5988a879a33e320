/*
 * Shows a car's configuration in a WebView page whose address is built from a MakePriceInfo passed
 * in the fragment arguments under "info". createContentView inflates the layout, configures the
 * WebView and only then calls loadConfigUrl, so the view exists before a URL is loaded; a true
 * "flag" argument swaps in match-parent layout params. onDestroy detaches and destroys the WebView
 * and clears the field.
 */
package com.privetor.fragment.accuratedingjia;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.data.MakePriceInfo;
import com.privetor.fragment.BaseFragment;
import com.privetor.util.AppUtils;

public class AccurateCarConfigureFragment extends BaseFragment {

    protected String pageUrl;
    /**
     * Set in createContentView and cleared in onDestroy; loadConfigUrl dereferences it, so it may
     * only run between those two.
     */
    protected WebView webView;

    /**
     * Loads the page only when the info is present with a non-empty log id; otherwise no request
     * is made and the base fragment's loading dialog is dismissed.
     */
    public void loadConfigUrl(MakePriceInfo evaluate) {
        String carConfigUrl;
        if (evaluate != null && AppUtils.isNotEmpty(evaluate.getLog_id())) {
            String regdate = evaluate.getReg_year() + "-";
            // Pads a one-character month, so year 2018 with month "3" gives "2018-03", while month
            // "11" gives "2018-11".
            if (evaluate.getReg_month().length() < 2) {
                regdate += "0" + evaluate.getReg_month();
            } else {
                regdate += evaluate.getReg_month();
            }
            String makedate;
            // A blank production date goes through emptyIfBlank; any other value is parsed and
            // rewritten as year-month, the same shape as regdate.
            if (AppUtils.isBlank(evaluate.getMake_date())) {
                makedate = AppUtils.emptyIfBlank(evaluate.getMake_date());
            } else {
                makedate = AppUtils.formatDateWithPattern(AppUtils.parseDate(evaluate.getMake_date()), "yyyy-MM");
            }
            carConfigUrl = DataLoader.getServerURL() + "/h5pages/H5pages/jzdjConfig?modelId=" + evaluate.getModelInfo().getId() + "&mile=" + evaluate.getMile() +
                    "&regDate=" + regdate + "&relaseDate=" + makedate + "&region=" + evaluate.getCity_name() + "&car_type=" + (AppUtils.isBlank(evaluate.getCar_type_name()) ? "" : evaluate.getCar_type_name()) +
                    "&transferTimes=" + evaluate.getTransferTimes() + "&carColor=" + AppUtils.emptyIfBlank(evaluate.getColor());
            logInfo(carConfigUrl);
            webView.loadUrl(carConfigUrl);
        } else {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void onFirstVisible() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // No cache, so each load asks the server again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // With no arguments this passes null, which skips loading and just dismisses the dialog.
        loadConfigUrl(getArguments() != null ? (MakePriceInfo) getArguments().getSerializable("info") : null);
        if (getArguments() != null && getArguments().getBoolean("flag")) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//创建LayoutParams对象
            lp.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(lp);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Detaches the WebView before destroying it; nulling the field keeps later calls from
            // reaching a destroyed view.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
