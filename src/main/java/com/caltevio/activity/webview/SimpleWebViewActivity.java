/*
 * Hosts one WebView page whose address, title and options come from intent extras, and registers
 * several JavaScript bridges through which the page can take over back and close handling, open
 * new copies of this screen, show a city selector and receive results. onCreate installs the
 * chrome client, download listener and WebViewClient before loading: http addresses load directly,
 * and others go through loadPage with the query removed. Native pickers report back in
 * onActivityResult. It either calls the JavaScript function stored in callbackName with a JSON
 * object, or completes a pending file-chooser callback with a camera photo. Flags set from script
 * (canBack, canClose, canNotGoBack) decide what onBackPressed and closeWebView do.
 */
package com.caltevio.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevel.toc.util.CityCodeUtil;
import com.caltevio.activity.CarDetailActivity;
import com.caltevio.activity.GetAllCityActivity;
import com.caltevio.activity.R;
import com.caltevio.event.AppEvents;
import com.caltevio.component.ProgressWebChromeClient;
import com.caltevio.data.Data;
import com.caltevio.data.ModelInfo;
import com.caltevio.data.TwoInfo;
import com.caltevio.util.Analytics;
import com.caltevio.util.JsonUtil;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;
import com.branerio.permission.PermissionRequest;

import java.io.File;
import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleWebViewActivity extends BaseWebViewActivity {
    /**
     * Used both for the camera capture started by openImageCapture and as case 100 in
     * onActivityResult; whether a file callback is pending decides which meaning applies.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    /**
     * When false, back presses are forwarded to the page's AppInterface.backWebview() instead of
     * navigating; set from script through WebAppJsBridge.canBack.
     */
    public boolean canBack = true;
    String title;
    /**
     * Set through simpleBridge.setCanNotBack; when true, back skips WebView history and closes the
     * screen.
     */
    private boolean canNotGoBack;
    private View titleBar;
    private ImageButton closeButton;
    /**
     * When false, closing is handed to the page's AppInterface.closeWebView(); set through
     * WebAppJsBridge.canClose.
     */
    private boolean canClose = true;
    /**
     * Taken from the launching intent and handed back unchanged to the page by jumpWithJson.
     */
    private String jsonString = "";
    /**
     * Name of the page function that receives picker results; set by jumpWithData or
     * setCityLocation, and while it is empty, results for codes 100 and 101 are dropped.
     */
    private String callbackName = null;
    /**
     * Pending file-chooser callbacks, one per WebView entry point; each is set to null after being
     * answered so that a later result is not delivered twice.
     */
    ValueCallback<Uri> fileCallback;
    ValueCallback<Uri[]> fileCallbackArray;
    /**
     * File address the camera is asked to write to; onActivityResult reads the photo back from
     * here because the camera's result intent is not used.
     */
    Uri imageUri;

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        closeButton = (ImageButton) findViewById(R.id.cha);
        closeButton.setImageResource(R.drawable.nav_close);
        titleBar = findViewById(R.id.navigation_bar);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        this.url = intent.getStringExtra("url");
        this.title = intent.getStringExtra("title");
        jsonString = intent.getStringExtra("jsonString");

        // The bar can be hidden either by the extra or by a hiddenTitleBar=true marker inside the
        // address itself.
        if (intent.getBooleanExtra("hiddenTitleBar", false) || url.contains("hiddenTitleBar=true")) {
            titleBar.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        initWebView();
        // Any existing baseJavascript object is removed first, so the page sees this screen's
        // WebAppJsBridge under that name.
        webView.removeJavascriptInterface("baseJavascript");
        webView.addJavascriptInterface(new WebAppJsBridge(), "baseJavascript");
        // One NavJsBridge instance is registered under both JSInterface and carDetailJS, so pages
        // using either name reach the same methods.
        NavJsBridge navJsBridge = new NavJsBridge();
        webView.addJavascriptInterface(new BackJsBridge(), "simpleBridge");
        webView.addJavascriptInterface(new CarBaikeJsBridge(), "carBaike");
        webView.addJavascriptInterface(navJsBridge, "JSInterface");
        webView.addJavascriptInterface(navJsBridge, "carDetailJS");
        webView.addJavascriptInterface(new HisReportJsBridge(this), "hisReportJavascript");
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title is used only when no title extra was given; a blank or
                // about:blank title falls back to a fixed caption.
                if (!StringUtils.isNotEmpty(SimpleWebViewActivity.this.title)) {
                    if (StringUtils.isNotEmpty(title) && !title.contains("about:blank")) {
                        setTitle(title);
                    } else {
                        setTitle("详情");
                    }
                }
                super.onReceivedTitle(view, title);
            }

            // Older WebView entry point for file inputs; it opens the camera straight away without
            // asking for permissions. @Keep stops code shrinkers from removing it.
            @Override
            @Keep
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileCallback = valueCallback;
                openImageCapture();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                fileCallbackArray = filePathCallback;
                PermissionRequest.request(SimpleWebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .callback(() -> openImageCapture());
                return true;
            }
        });

        // Downloads are not handled in the app: the address is passed to an external viewer, and a
        // toast is shown if no app can take it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showToast("请使用浏览器下载");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);//在浏览器打开网址进行下载
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("未找到系统浏览器下载");
                }
            }
        });

        // With no address, only an error toast is shown; no WebViewClient is installed and nothing
        // is loaded.
        if (!StringUtils.isNotEmpty(url)) {
            showToast("网络开小差了，请检查网络！");
        } else {
            webView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The base client decides first, and only links it does not consume reach the
                    // checks below; returning true stops the WebView from loading the link itself.
                    if (!super.shouldOverrideUrlLoading(view, url)) {
                        // Links marked target=blank open in a fresh copy of this screen and this
                        // copy finishes, so the new page replaces the current one instead of
                        // stacking.
                        if (url.contains("target=blank")) {
                            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            finish();
                        } else if (url.equals("exampleapp://open/native/back_previous_page")) {
                            EventBus.getDefault().post(AppEvents.EventType.FINISH_SELL_CAR);
                            //延迟关闭当前页面
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else if (!url.startsWith("http")) {
                            try {
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        } else
                            return false;
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // When the launching intent has needLogin, every page start sets tel,
                    // device_id and activity_id as window globals. In MessageFormat, '{' gives a
                    // literal brace and '' gives one quote, so the phone 123 yields
                    // javascript:(function(){window.tel='123';})();.
                    Intent intent = getIntent();
                    if (intent.getBooleanExtra("needLogin", false)) {
                        String id = intent.getStringExtra("id");

                        view.loadUrl(MessageFormat.format("javascript:(function()'{'window.tel=''{0}'';'}')();", getUserInfo().getPhone()));
                        view.loadUrl(MessageFormat.format("javascript:(function()'{'window.device_id=''{0}'';'}')();", StringUtils.getDeviceId(2, SimpleWebViewActivity.this)));
                        view.loadUrl((MessageFormat.format("javascript:(function()'{'window.activity_id=''{0}'';'}')();", id)));
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i("WebViewActivity", "onPageFinished: ");
                }
            });

            // The address is normalised by StringUtils.formatUrl before the choice between direct
            // load and loadPage.
            url = StringUtils.formatUrl(url);
            Log.i("WebViewActivity load", url);

            if (url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                // Non-http addresses lose their query before loadPage; for example "a.html?x=1"
                // loads as "a.html".
                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"));
                }
                loadPage(url, false);
            }
        }
    }


    @Override
    public void setTitle(String title) {
        // While the hiddenTitleBar extra is set, the bar is never touched here; otherwise an empty
        // title hides the bar and a non-empty one shows it.
        if (!getIntent().getBooleanExtra("hiddenTitleBar", false)) {
            if (StringUtils.isEmpty(title)) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                super.setTitle(title);
            }
        }
    }

    /**
     * Starts the camera app writing to a timestamped .jpg under exampledata/temp on external
     * storage; the result arrives in onActivityResult as CAMERA_REQUEST_CODE.
     */
    final void openImageCapture() {
        //检查是否有SDCard
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "手机存储不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFile = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/exampledata/temp/" + System.currentTimeMillis() + ".jpg"
        );
        // Parent folders are created so the camera can write the file, and any file already at
        // that name is deleted first.
        File parent = imgFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (imgFile.exists()) {
            imgFile.delete();
        }
        imageUri = Uri.fromFile(imgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are handled here only on success, and never for a camera return while a
        // file chooser is pending. Because 100 is both the camera code and the city code, a
        // pending file callback makes 100 mean camera.
        if (resultCode == RESULT_OK && !(requestCode == CAMERA_REQUEST_CODE && (fileCallback != null || fileCallbackArray != null))) {
            switch (requestCode) {
                // Car model picker result. When modelInfo is absent, model_id stays 0 and
                // model_name is null.
                case 101: {
                    if (!StringUtils.isEmpty(callbackName)) {
                        int brandId = data.getIntExtra("brandId", 0);
                        int seriesId = data.getIntExtra("seriesId", 0);
                        String brandName = data.getStringExtra("brandName");
                        String seriesName = data.getStringExtra("series_name");

                        String modelName = null;
                        int modelId = 0;
                        ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                        if (modelInfo != null) {
                            modelId = modelInfo.getId();
                            modelName = modelInfo.getName();
                        }

                        String result = null;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("brand_id", brandId);
                            jsonObject.put("series_id", seriesId);
                            jsonObject.put("model_id", modelId);

                            jsonObject.put("brand_name", brandName);
                            jsonObject.put("series_name", seriesName);
                            jsonObject.put("model_name", modelName);

                            result = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The JSON is spliced in as a literal argument, e.g.
                        // cb({"brand_id":3,"series_id":12,...}). The break leads on to the
                        // file-callback block, which acts only when a chooser is pending; with no
                        // callbackName, the return skips everything.
                        webView.loadUrl("javascript:" + callbackName + "(" + result + ")");
                        break;
                    }
                    return;
                }
                // Result of the city label set up by setCityLocation. It updates the label,
                // showing an empty name as the nationwide label, then falls through into case 100
                // so the page also receives the city.
                case 6000: {
                    String cityName = data.getStringExtra("cityName");
                    if (StringUtils.isEmpty(cityName)) {
                        cityName = "全国";
                    }
                    TextView cityTextView = (TextView) findViewById(R.id.name);
                    cityTextView.setText(cityName);
                    // 继续执行下面的城市回调
                }
                case 100: {
                    if (!StringUtils.isEmpty(callbackName)) {
                        String cityName = data.getStringExtra("cityName");
                        // The city name is turned into city and province codes through Data;
                        // prov_name falls back to the nationwide label when no province is found
                        // for the city code.
                        TwoInfo info = Data.getCityAndProvId(cityName);

                        String result = null;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            int code = CityCodeUtil.parseCode(info.getAttach());
                            jsonObject.put("city_id", code);
                            jsonObject.put("prov_id", CityCodeUtil.parseCode(info.getMain()));
                            jsonObject.put("city_name", cityName);
                            String provName = Data.getCityProvinceName(code);
                            jsonObject.put("prov_name", provName != null ? provName : "全国");

                            result = jsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        webView.loadUrl("javascript:" + callbackName + "(" + result + ")");
                        break;
                    }
                    return;
                }
            }
        }

        // A cancelled result answers every pending chooser with null. A camera result whose file
        // exists delivers the photo address to whichever callback is pending, then clears it so it
        // is answered only once.
        if (fileCallback != null || fileCallbackArray != null) {
            if (resultCode != RESULT_OK) {
                clearFileCallbacks();
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                File file = new File(imageUri.getPath());
                if (!file.exists()) {
                    clearFileCallbacks();
                } else {
                    if (imageUri == null) {
                        clearFileCallbacks();
                    } else {
                        if (fileCallbackArray != null) {
                            fileCallbackArray.onReceiveValue(new Uri[]{imageUri});
                            fileCallbackArray = null;
                        }

                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(imageUri);
                            fileCallback = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Answers each pending chooser with null, which WebView treats as a cancelled pick, and clears
     * it so a later chooser can start.
     */
    private void clearFileCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }

        if (fileCallbackArray != null) {
            fileCallbackArray.onReceiveValue(null);
            fileCallbackArray = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The cha button closes the whole screen, while back first steps through WebView history.
        switch (v.getId()) {
            case R.id.cha:
                closeWebView();
                break;
            case R.id.back:
                onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Checked in order: page override, then WebView history, then close. Going back also shows
        // the close button so the user can leave from a deeper page.
        if (!canBack) {
            webView.loadUrl("javascript:AppInterface.backWebview()");
        } else if (!canNotGoBack && webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
            webView.goBack();
        } else {
            closeWebView();
        }
    }

    private void closeWebView() {
        // Same delegation as back: while canClose is false, the page decides whether to close.
        if (!canClose) {
            webView.loadUrl("javascript:AppInterface.closeWebView()");
        } else {
            finish();
        }
    }

    /**
     * Registered as simpleBridge; the string argument is turned into a boolean by
     * StringUtils.toBoolean.
     */
    class BackJsBridge {
        @JavascriptInterface
        public void setCanNotBack(String b) {
            canNotGoBack = StringUtils.toBoolean((Object) b);
        }
    }

    @Override
    public String getPageTitle() {
        // Falls back to the address when no title extra was given.
        return StringUtils.isNotEmpty(title) ? title : url;
    }

    /**
     * Registered as baseJavascript. Bridge methods run on a WebView background thread, which is
     * why addCitySelector posts its view work through runOnUiThread.
     */
    class WebAppJsBridge extends BaseJsBridge {
        public WebAppJsBridge() {
            super(SimpleWebViewActivity.this);
        }

        @JavascriptInterface
        public void canClose(boolean c) {
            canClose = c;
        }

        @JavascriptInterface
        public void canBack(boolean b) {
            canBack = b;
        }

        @JavascriptInterface
        public void addCitySelector(String city) {
            runOnUiThread(() -> setCityLocation(city));
        }

        @JavascriptInterface
        public String jumpWithJson() {
            return jsonString;
        }

        @Override
        @JavascriptInterface
        public void jumpWithData(String data) {
            // Before the base handling, the callBack named inside data.data is stored, so a later
            // picker result (such as code 101) can be passed to that function.
            String data2 = JsonUtil.getString(data, "data");
            if (!StringUtils.isEmpty(data2)) {
                callbackName = JsonUtil.getString(data2, "callBack");
            }
            super.jumpWithData(data);
        }
    }

    /**
     * Expects JSON such as {"callback":"cb","cityInfo":{"city_name":"X"}}. A missing cityInfo, a
     * missing name or unparseable JSON all show the default city. The close button is swapped for
     * a city label with a location icon; tapping the label opens GetAllCityActivity with request
     * code 6000.
     */
    public void setCityLocation(String city) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(city);
            callbackName = jsonObject.optString("callback");
            JSONObject jsonObject1 = jsonObject.optJSONObject("cityInfo");
            if (jsonObject1 != null) {
                result = jsonObject1.optString("city_name", "南京");
            } else
                result = "南京";

        } catch (JSONException e) {
            e.printStackTrace();
            result = "南京";
        }

        closeButton.setVisibility(View.GONE);
        TextView cityTextView = (TextView) findViewById(R.id.name);
        cityTextView.setText(result);
        cityTextView.setCompoundDrawablePadding(ViewUtils.dp2px(this, 6));
        Drawable footImg = ContextCompat.getDrawable(this, R.drawable.nav_location_black);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the bounds set here,
        // so the icon is drawn at 14×18 dp.
        footImg.setBounds(0, 0, ViewUtils.dp2px(this, 14), ViewUtils.dp2px(this, 18));
        cityTextView.setCompoundDrawables(footImg, null, null, null);
        cityTextView.setOnClickListener(v -> {
            Intent intent = new Intent(this, GetAllCityActivity.class);
            intent.putExtra("getAll", false);
            startActivityForResult(intent, 6000);
        });
    }


    /**
     * jump opens a new copy of this screen on top without finishing this one, unlike target=blank
     * links. seeCarDetail logs an analytics event and opens CarDetailActivity for the id.
     */
    class NavJsBridge {
        @JavascriptInterface
        public void jump(String url) {
            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void seeCarDetail(String id) {
            Analytics.getInstance().onEvent("商家店铺页");

            Intent intent = new Intent(SimpleWebViewActivity.this, CarDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    /**
     * Registered as carBaike; it behaves like NavJsBridge.jump and stacks a new copy of this
     * screen.
     */
    class CarBaikeJsBridge {
        @JavascriptInterface
        public void carBaikeJmp(String url) {
            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
