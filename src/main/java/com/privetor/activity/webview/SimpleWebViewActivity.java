/*
 * Hosts a general-purpose web page whose URL, title, orientation and bar visibility come from
 * intent extras or from saved state. It exposes several JavaScript bridges through which the page
 * can open further pages, add a title-bar button or a city picker, and veto back or close. A
 * custom WebViewClient keeps http pages in place, replaces this screen for target=blank links and
 * hands other schemes to the system. The page-supplied callback name is shared state:
 * setCitySelector or jumpWithData sets it, and onActivityResult later uses it to push picked city
 * or car data back into the page as a script call.
 */
package com.privetor.activity.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.component.BaseWebChromeClient;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.Analytics;
import com.privetor.util.JsonUtil;
import com.privetor.util.UiUtils;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.module.webview.WebViewHost;
import com.ralrevel.toc.module.webview.TitleRightButton;
import app.extensions.NumberUtils;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.MessageFormat;

public class SimpleWebViewActivity extends WebViewActivity implements WebViewHost {
    /**
     * When false, the page owns the back action, and onBackPressed runs the page's backWebview
     * script instead of navigating. The page sets it through baseJavascript.canBack.
     */
    public boolean canBack = true;
    private String title;
    private ImageButton cha;
    /**
     * Set through the simpleBridge setCanNotBack bridge. When true, back closes the screen even if
     * the WebView has history.
     */
    private boolean canNotBack;
    /**
     * When false, closing is handed to the page's closeWebView script instead of finishing.
     */
    private boolean canClose = true;
    private String jsonString = "";
    /**
     * Name of a page function to call with picker results. It is null until setCitySelector or
     * jumpWithData supplies one, and onActivityResult returns early while it is empty.
     */
    private String callback = null;
    /**
     * Requested-orientation code from the extra: 0 leaves the default. These codes differ from the
     * PORTRAIT and LANDSCAPE constants below.
     */
    private int orientation;
    private boolean hiddenStatusBar;
    /**
     * Binds text buttons added to the title bar and receives activity results that match no known
     * request code.
     */
    private TitleRightButton resultDispatcher = new TitleRightButton(this);

    /**
     * These are compared with Configuration.orientation, where portrait is 1 and landscape is 2.
     */
    private static final int NONE = 0;
    private static final int PORTRAIT = 1;
    private static final int LANDSCAPE = 2;
    boolean hiddenTitleBar;
    View headerLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape always goes fullscreen. Portrait restores the status bar only if the page has
        // not asked for it hidden. In both cases the page's orientationChanged is passed 1 for
        // landscape and 0 for portrait.
        switch (newConfig.orientation) {
            case LANDSCAPE:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去除状态栏
                webView.loadUrl("javascript:orientationChanged(1)");
                break;
            case PORTRAIT:
                if (!hiddenStatusBar) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 还原状态栏
                }
                webView.loadUrl("javascript:orientationChanged(0)");
                break;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        cha = findViewById(R.id.cha);
        cha.setImageResource(R.drawable.nav_close);
        headerLayout = findViewById(com.caltevio.activity.R.id.header_rl);
        cha.setOnClickListener(this);
        // Saved state takes priority over the intent, so a recreated screen keeps values the page
        // changed, such as hiddenStatusBar after changeStatusBar.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
            jsonString = savedInstanceState.getString("jsonString");
            orientation = savedInstanceState.getInt("orientation", NONE);
            hiddenTitleBar = savedInstanceState.getBoolean("hiddenTitleBar", false);
            hiddenStatusBar = savedInstanceState.getBoolean("hiddenStatusBar", false);
        } else {
            Intent intent = getIntent();
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            jsonString = intent.getStringExtra("jsonString");
            orientation = intent.getIntExtra("orientation", NONE);
            hiddenTitleBar = intent.getBooleanExtra("hiddenTitleBar", false);
            hiddenStatusBar = intent.getBooleanExtra("hiddenStatusBar", false);
        }
        // requested orientation: 1 = landscape, 2 = follow the sensor
        switch (orientation) {
            case 2://横竖屏切换
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
                break;
        }
        if (hiddenStatusBar)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去除状态栏

        if (!AppUtils.isEmpty(title))
            setPageTitle(title);

        initWebView();
        // Removes whatever is already registered under baseJavascript, so the BaseJsBridge
        // subclass replaces it.
        webView.removeJavascriptInterface("baseJavascript");
        webView.addJavascriptInterface(new BaseJsBridge(), "baseJavascript");
        NavigationBridge bridge = new NavigationBridge();
        webView.addJavascriptInterface(new BackControlBridge(), "simpleBridge");
        webView.addJavascriptInterface(new CarBaikeBridge(), "carBaike");
        // One NavigationBridge instance serves both JSInterface and carDetailJS, so either name
        // reaches jump and seeCarDetail.
        webView.addJavascriptInterface(bridge, "JSInterface");
        webView.addJavascriptInterface(bridge, "carDetailJS");
        webView.addJavascriptInterface(new HistoryReportBridge(this), "hisReportJavascript");
        webView.setWebChromeClient(new BaseWebChromeClient(context) {
            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                // A page-reported title is used only when no title was passed in. A blank title or
                // about:blank falls back to a fixed label.
                if (!AppUtils.isNotEmpty(SimpleWebViewActivity.this.title)) {
                    if (AppUtils.isNotEmpty(receivedTitle) && !receivedTitle.contains("about:blank")) {
                        SimpleWebViewActivity.this.setPageTitle(receivedTitle);
                    } else {
                        SimpleWebViewActivity.this.setPageTitle("详情");
                    }
                }
                super.onReceivedTitle(view, receivedTitle);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showToast("请使用浏览器下载");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("未找到系统浏览器下载");
                }
            }
        });
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The base client is asked first; only URLs it declines reach the rules below.
                if (super.shouldOverrideUrlLoading(view, url))
                    return true;
                // A target=blank link replaces this screen with a new instance at that URL,
                // instead of adding to this WebView's history.
                if (url.contains("target=blank")) {
                    Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                    return true;
                }
                if (url.equals("che300://open/native/back_previous_page")) {//返回卖车主界面
                    EventBus.getDefault().post(com.privetor.event.AppEvent.Type.FINISH_SELL_CAR);
                    // Finishing is postponed by 500 ms after FINISH_SELL_CAR is posted, rather
                    // than happening at once.
                    webView.postDelayed(SimpleWebViewActivity.this::finish, 500L);
                    return true;
                }

                if (url.startsWith("http")) {
                    return false;
                }
                // Any non-http scheme is offered to the system as a new task. If nothing handles
                // it, the exception is swallowed, and true is still returned so the WebView never
                // tries to load it.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Intent intent = getIntent();
                // With needLogin set, every page start injects the user's phone number, the
                // channel info and the id extra as window globals. The quoted braces in the
                // MessageFormat patterns are literal, so the first call becomes
                // javascript:(function(){window.tel=...;})();.
                if (intent.getBooleanExtra("needLogin", false)) {
                    String activity_id = intent.getStringExtra("id");
                    view.loadUrl(MessageFormat.format("javascript:(function()'{'window.tel={0};'}')();", AppUtils.quote(getUserInfo().getTel())));
                    view.loadUrl(MessageFormat.format("javascript:(function()'{'window.device_id={0};'}')();", AppUtils.quote(AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, SimpleWebViewActivity.this))));
                    view.loadUrl(MessageFormat.format("javascript:(function()'{'window.activity_id={0};'}')();", AppUtils.quote(activity_id)));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An error with a hidden title bar would leave no reload control on screen, so the
                // header is shown. Clicking reload hides it again.
                if (hiddenTitleBar) {
                    headerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // With no URL, the WebView is set up but nothing is loaded, and the header handling below
        // is skipped.
        if (!AppUtils.isNotEmpty(url)) {
            showToast("网络开小差了，请检查网络！");
            return;
        }
        // The title bar is hidden either by the extra or by a hiddenTitleBar=true query parameter
        // in the URL.
        if (hiddenTitleBar || url.contains("hiddenTitleBar=true")) {
            headerLayout.setVisibility(View.GONE);
        }

        url = AppUtils.stripWebvPrefix(url);
        Log.i("WebViewActivity load", url);

        // After the prefix is stripped, only URLs starting with http are loaded; anything else
        // leaves the page blank.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
        outState.putString("jsonString", jsonString);
        outState.putInt("orientation", orientation);
        outState.putBoolean("hiddenTitleBar", hiddenTitleBar);
        outState.putBoolean("hiddenStatusBar", hiddenStatusBar);
    }

    /**
     * Exposed as carBaike. Opens the given URL in a new instance stacked on top, leaving this one
     * open.
     */
    class CarBaikeBridge {
        @JavascriptInterface
        public void carBaikeJmp(String url) {
            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Exposed as baseJavascript. Bridge methods are called off the main thread, so view changes
     * are posted with runOnUiThread, while the flag setters write fields directly.
     */
    class BaseJsBridge extends BaseJsInterface {
        BaseJsBridge() {
            super(SimpleWebViewActivity.this);
        }

        @JavascriptInterface
        public void addTextButton(final String text) {
            runOnMainThread(() -> sendTextButtonAction(text));
        }

        @JavascriptInterface
        public void addCitySelector(final String arg) {
            runOnMainThread(() -> setCitySelector(arg));
        }

        @JavascriptInterface
        public void canBack(boolean canBack) {
            SimpleWebViewActivity.this.canBack = canBack;
        }

        @JavascriptInterface
        public void canClose(boolean canClose) {
            SimpleWebViewActivity.this.canClose = canClose;
        }

        /**
         * Before the base handling, this pulls callBack out of the nested data object. For
         * {"data":{"callBack":"onPick"}}, a later result runs javascript:onPick({...}).
         */
        @Override
        @JavascriptInterface
        public void jumpWithData(String jsonData) {
            String data = JsonUtil.getString(jsonData, "data");

            if (!AppUtils.isEmpty(data)) {
                SimpleWebViewActivity.this.callback = JsonUtil.getString(data, "callBack");
            }
            super.jumpWithData(jsonData);
        }

        @JavascriptInterface
        public String jumpWithJson() {
            return jsonString;
        }

        public void runOnMainThread(Runnable runnable) {
            runOnUiThread(runnable);
        }

        @JavascriptInterface
        public void changeStatusBar(final int value) {
            runOnUiThread(() -> applyStatusBar(value));
        }

        /**
         * A value of 1 shows the status bar and any other value hides it. The flag is kept so a
         * later portrait rotation does not bring back a hidden bar.
         */
        private void applyStatusBar(int value) {
            hiddenStatusBar = (value != 1);
            if (!hiddenStatusBar) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 还原状态栏
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去除状态栏
            }
        }

    }

    /**
     * Exposed as JSInterface and carDetailJS. jump stacks a new instance on top of this one.
     */
    class NavigationBridge {
        @JavascriptInterface
        public void jump(String url) {
            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void seeCarDetail(String carId) {
            Analytics.getInstance().track("商家店铺页");
            Intent intent = new Intent(SimpleWebViewActivity.this, CarDetailActivity.class);
            intent.putExtra("id", carId);
            startActivity(intent);
        }
    }

    class BackControlBridge {
        @JavascriptInterface
        public void setCanNotBack(String canNotBack) {
            // The page passes a string, which AppUtils.toBoolean converts.
            SimpleWebViewActivity.this.canNotBack = AppUtils.toBoolean(canNotBack);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon goes through closeActivity so the page can veto it; icon1 acts as back.
        if (id == R.id.cha) {
            closeActivity();
        } else if (id == com.caltevio.activity.R.id.icon1) {
            onBackPressed();
        } else {
            // Reload re-hides a header that was shown only for an error, then the base class
            // handles the click.
            if (id == com.caltevio.activity.R.id.reload && hiddenTitleBar)
                headerLayout.setVisibility(View.GONE);
            super.onClick(v);
        }

    }

    @Override
    public void onBackPressed() {
        // The order is: page veto first; then canNotBack or empty history closes the screen;
        // otherwise the WebView goes back one page and the close icon is shown, since
        // setCitySelector may have hidden it.
        if (!canBack) {
            webView.loadUrl("javascript:AppInterface.backWebview()");
        } else {
            if (canNotBack || !webView.canGoBack()) {
                closeActivity();
            } else {
                cha.setVisibility(View.VISIBLE);
                webView.goBack();
            }
        }
    }


    private void closeActivity() {
        if (!canClose) {
            webView.loadUrl("javascript:AppInterface.closeWebView()");
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit passes here, including the delayed finish and the target=blank replacement,
        // so a needResultOk caller always gets RESULT_OK with an empty intent.
        if (getIntent().getBooleanExtra("needResultOk", false)) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void sendTextButtonAction(String text) {
        resultDispatcher.bindRightButton(text);
    }

    @Override
    public String getPageTitle() {
        if (AppUtils.isNotEmpty(title))
            return title;
        else
            return url;
    }

    @Override
    public void setPageTitle(String title) {
        // With the title bar hidden this does nothing, so titles from the page cannot bring the
        // header back. An empty title hides the header.
        if (hiddenTitleBar)
            return;
        if (AppUtils.isEmpty(title)) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            super.setPageTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Non-OK results are ignored. Requests 6000 and 100 break out of the switch into the city
        // callback below, 101 builds a car-model payload, and any other code goes to
        // resultDispatcher.
        if (resultCode != RESULT_OK) return;
        String selectCity;
        switch (requestCode) {
            case 6000:
                selectCity = intent.getStringExtra("cityName");
                selectCity = AppUtils.isEmpty(selectCity) ? "全国" : selectCity;
                ((TextView) findViewById(com.caltevio.activity.R.id.tv_right)).setText(selectCity);
                break;
            case 100:
                break;
            case 101:
                if (AppUtils.isEmpty(callback))
                    return;

                String result = null;
                // Missing id extras default to 0, and without modelInfo model_id stays 0.
                int brandId = intent.getIntExtra("brandId", 0);
                int seriesId = intent.getIntExtra("seriesId", 0);
                int modelId = 0;
                String brandName = intent.getStringExtra("brandName");
                String seriesName = intent.getStringExtra("series_name");
                String modelName = null;
                ModelInfo modelInfo = (ModelInfo) intent.getSerializableExtra("modelInfo");
                if (modelInfo != null) {
                    modelId = modelInfo.getId();
                    modelName = modelInfo.getName();
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("brand_id", brandId);
                    object.put("series_id", seriesId);
                    object.put("model_id", modelId);
                    object.put("brand_name", brandName);
                    object.put("series_name", seriesName);
                    object.put("model_name", modelName);
                    result = object.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payload is inserted as a literal object argument, so callback must name a
                // page function.
                webView.loadUrl("javascript:" + callback + "(" + result + ")");
                return;
            default:
                resultDispatcher.onActivityResult(requestCode, intent);
                return;
        }
        // The city payload takes the province id from main and the city id from attach of the Data
        // lookup. A null province name falls back to the nationwide label.
        if (AppUtils.isEmpty(callback))
            return;
        selectCity = intent.getStringExtra("cityName");

        TwoInfo info = Data.getCityAndProvId(selectCity);
        String result = null;

        try {
            JSONObject object = new JSONObject();
            int city_id = NumberUtils.toInt(info.getAttach());
            object.put("city_id", city_id);
            object.put("prov_id", NumberUtils.toInt(info.getMain()));
            object.put("city_name", selectCity);
            String prov_name = Data.getCityProvinceName(city_id);
            object.put("prov_name", prov_name == null ? "全国" : prov_name);

            result = object.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:" + callback + "(" + result + ")");

    }

    /**
     * Reads callback and cityInfo.city_name from the page's JSON, keeping the default city when a
     * field is missing or parsing fails. It then hides the close icon and turns the right title
     * text into a location button for the city list, whose result both updates the label and calls
     * the callback.
     */
    public void setCitySelector(String json) {
        String city = "南京";
        try {
            JSONObject object = new JSONObject(json);
            callback = object.optString("callback");
            JSONObject cityInfo = object.optJSONObject("cityInfo");
            if (cityInfo != null)
                city = cityInfo.optString("city_name", "南京");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        cha.setVisibility(View.GONE);
        TextView tv_right = findViewById(com.caltevio.activity.R.id.tv_right);
        tv_right.setText(city);
        tv_right.setCompoundDrawablePadding(UiUtils.dipToPx(this, 6.0F));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.nav_location_black);
        drawable.setBounds(0, 0, UiUtils.dipToPx(this, 14.0F), UiUtils.dipToPx(this, 18.0F));
        tv_right.setCompoundDrawables(drawable, null, null, null);
        tv_right.setOnClickListener(SimpleWebViewActivity.this::openCityList);
    }

    /**
     * The result comes back to onActivityResult under request 6000.
     */
    private void openCityList(View view) {
        Intent intent = new Intent(this, GetAllCityActivity.class);
        intent.putExtra("getAll", false);
        startActivityForResult(intent, 6000);
    }

    @Override
    @NotNull
    public Context getActivityContext() {
        return this;
    }
}
