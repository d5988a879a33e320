/*
 * Exposes native actions to page JavaScript: WebViewActivity registers one instance under the name
 * "baseJavascript", and each @JavascriptInterface method can be called from the page. These calls
 * arrive on the WebView's JavaScript thread, so methods that touch views or start UI work post it
 * with runOnUiThread, while lookups such as app info, cache, location and user info return strings
 * directly. Results reach the page either as return values or by the activity loading a
 * "javascript:" URL that calls a page function named by the page. saveCache and getCache share one
 * private preferences file, so values persist across page loads.
 */
package com.privetor.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.TwoInfo;
import com.privetor.data.newcar.NewCarHistoryInfo;
import com.privetor.data.vin.VinResultInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.JsonUtil;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.helper.LoginCallback;
import com.ralrevel.basic_utils.CryptoUtils;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.mine.MineActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.module.webview.UrlParamsParser;

import app.extensions.NumberUtils;
import app.route.Router;
import analytics.Track;
import app.event.Event.EventType;
import app.security.sign.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJavascriptBridge {
    /**
     * The host activity on which every bridge call acts.
     */
    private WebViewActivity activity;

    public BaseJavascriptBridge(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Fetches the preferences file on every call instead of keeping a reference; saveCache and
     * getCache both go through it, so they always read and write the same store.
     */
    private SharedPreferences getH5CachePrefs() {
        return activity.getSharedPreferences("car300_h5_cache_file", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }

    /**
     * Opens the dialer with the number filled in instead of placing the call; a blank number is
     * ignored, so the dialer never opens empty.
     */
    @JavascriptInterface
    public void callByNative(final String telNumber) {
        if (!AppUtils.isBlank(telNumber))
            activity.runOnUiThread(() -> activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber))));
    }

    @JavascriptInterface
    public void changeTitle(final String title) {
        activity.runOnUiThread(() -> activity.setTitleText(title));
    }

    /**
     * Parses the vehicle result JSON, returns it with the diagnosis flag to the screen that
     * started this one as RESULT_OK, then closes this screen.
     */
    @JavascriptInterface
    public void determineModel(boolean fromDiagnosisJudge, String vinResultInfoJson, String affectIds, String errorMessage) {
        VinResultInfo vinResultInfo = JsonUtil.fromJson(vinResultInfoJson, VinResultInfo.class);
        Intent data = new Intent()
                .putExtra("vinInfo", vinResultInfo)
                .putExtra("isFromDj", fromDiagnosisJudge);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Attaches the page's JSON parameters to a new Track and logs them as properties of the event;
     * zhugeTrack takes the same input but logs it as an event.
     */
    @JavascriptInterface
    public void endTrack(String event, String param) {
        new Track().addJson(param).logProperties(event);
    }

    /**
     * Hashes the page's input with MD5 first and signs that digest with the activity as context,
     * so the page receives the signature, not the hash.
     */
    @JavascriptInterface
    public String generateKey(String param) {
        return SignUtil.sign(activity, CryptoUtils.Md5Utils.INSTANCE.stringMd5(param));
    }

    /**
     * Answers a page query for one named property; any unknown key yields an empty string rather
     * than null, so the page can test for emptiness.
     */
    @JavascriptInterface
    public String getAppInfo(String param) {
        // A null param throws NullPointerException here, because a switch on a String calls its
        // hashCode.
        switch (param) {
            case "APP_VERSION":
                return AppUtils.getVersionNameSafe(activity);
            case "API_VERSION":
                return "2.9.0";
            case "APP_CHANNEL":
                return AppUtils.getChannel(activity);
            case "APP_TYPE":
                return Constant.APP_TYPE;
            case "VERSION":
                return Constant.CHECK_VERSION;
            case "DEVICE_ID":
                return AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, activity);
            case "PRD_VERSION":
                return "352";
            default:
                return "";
        }
    }

    /**
     * Returns null when the key was never saved, because null is the default passed to getString.
     */
    @JavascriptInterface
    public String getCache(String key) {
        return getH5CachePrefs().getString(key, null);
    }

    /**
     * Builds a location JSON string from the city stored for the home screen, using the fixed
     * default name when none is stored. The name maps to city and province ids, and the province
     * id maps to a province name. Longitude and latitude are the stored strings, "0" when absent.
     * Fields are joined by plain concatenation, so every value, ids included, arrives as a JSON
     * string.
     */
    @JavascriptInterface
    public String getLocationInfo() {
        String cityName = DataLoader.getInstance(activity).load(activity, "HomeLeftTopCityName", "");
        if (AppUtils.isBlank(cityName)) {
            cityName = "全国";
        }
        TwoInfo info = Data.getCityAndProvId(cityName);
        int cityId = NumberUtils.toInt(info.getAttach());
        int provinceId = NumberUtils.toInt(info.getMain());
        ProvinceInfo provinceInfo = Data.getProvince(provinceId);
        String provinceName = null;
        if (provinceInfo != null) {
            provinceName = provinceInfo.getProvinceName();
        } else {
            provinceName = cityName;
        }
        String longitude = DataLoader.getInstance(activity).load(activity, "Longitude", "0");
        String latitude = DataLoader.getInstance(activity).load(activity, "Latitude", "0");
        return "{\"city_name\":\"" + cityName + "\",\"city_id\":\"" + cityId + "\",\"prov_id\":\"" + provinceId + "\",\"prov_name\":\"" + provinceName + "\",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\"}";
    }

    /**
     * Returns user and app identity as a concatenated JSON string; the nested app_info object
     * repeats the app type and version that getAppInfo also returns one at a time.
     */
    @JavascriptInterface
    public String getUserinfo() {
        SharedPreferences sp = activity.getSharedPreferences("share", Context.MODE_PRIVATE);
        return "{\"tel\":\"" + CurrentUser.getUserName() + "\",\"user_id\":\"" + CurrentUser.getUserId() + "\",\"zhuge_id\":\"" + CurrentUser.getZhugeId() + "\",\"device_id\":\"" + AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, activity) + "\",\"app_info\":{\"app_type\":\"" + Constant.APP_TYPE + "\",\"app_version\":\"" + AppUtils.getVersionNameSafe(activity) + "\"}}";
    }

    /**
     * Missing fields become empty strings, since optString defaults to "". Malformed JSON is only
     * logged, so the dialog never opens and the page's callback is never called.
     */
    @JavascriptInterface
    public void invokeShare(final String param) {
        Log.d("WebViewActivity", "share json is: " + param);
        try {
            JSONObject jobj = new JSONObject(param);
            final String shareH5Url = jobj.optString("url");
            final String shareTitle = jobj.optString("title");
            final String shareImage = jobj.optString("imgUrl");
            final String shareContent = jobj.optString("shareText");
            final String callback = jobj.optString("callback");
            activity.runOnUiThread(() -> activity.shareLink(shareH5Url, shareTitle, shareImage, shareContent, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the route named by the "url" field of the page's JSON and does nothing when it is
     * blank.
     */
    @JavascriptInterface
    public void jumpWithData(String param) {
        Log.i("BaseJavascript", "jumpWithData: " + param);
        String url = JsonUtil.getString(param, "url");
        if (AppUtils.isBlank(url)) {
            return;
        }
        switch (url) {
            case "accurate_assess_price":
                url += "?fromH5=true";
                break;
            default:
                break;
        }

        // The "data" field is itself JSON, read again with JsonUtil.getString. For url "detail"
        // with data {"vin":"V1","engine_no":"E2"} the result is "detail?vin=V1&engine_no=E2"; with
        // only engine_no it is "detail?engine_no=E2".
        String data = JsonUtil.getString(param, "data");
        if (!AppUtils.isBlank(data)) {
            String vin = JsonUtil.getString(data, "vin");
            String engineNo = JsonUtil.getString(data, "engine_no");
            if (!AppUtils.isBlank(vin)) {
                url += "?vin=" + vin;
                if (!AppUtils.isBlank(engineNo)) {
                    url += "&engine_no=" + engineNo;
                }
            } else if (!AppUtils.isBlank(engineNo)) {
                url += "?engine_no=" + engineNo;
            }
        }
        Router.NavigatorInstance
                .with(activity)
                .open(url);
    }

    /**
     * Takes a URL-encoded route and decodes it as UTF-8. If decoding fails, for example on a stray
     * "%", the route is opened exactly as received.
     */
    @JavascriptInterface
    public void jumpWithRoute(String route) {
        if (AppUtils.isBlank(route)) {
            return;
        }
        try {
            route = URLDecoder.decode(route, "utf-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(BaseJavascriptBridge.class.getSimpleName(), "jumpWithRoute: " + route);
        Router.NavigatorInstance
                .with(activity)
                .open(route);
    }

    /**
     * Returns the initial province, city and district joined with commas, in that order.
     */
    @JavascriptInterface
    public String location() {
        return DataLoader.getInstance(activity).getInitProv() + "," +
                DataLoader.getInstance(activity).getInitCity() + "," +
                DataLoader.getInstance(activity).getInitDis();
    }

    /**
     * Logout, opening MineActivity and finishing run in one UI-thread task, so they always happen
     * in that order.
     */
    @JavascriptInterface
    public void logoutBackUserCenter() {
        activity.runOnUiThread(() -> {
            LoginHelper.logout(activity);
            activity.startActivity(new Intent(activity, MineActivity.class));
            activity.finish();
        });
    }

    /**
     * Hands the number and the tracking event, key and value to showCallButton; an empty number
     * hides the title-bar button instead.
     */
    @JavascriptInterface
    public void makingCall(final String param) {
        Log.d("WebViewActivity", "makingCall json is: " + param);
        try {
            JSONObject jobj = new JSONObject(param);
            final String callNumber = jobj.optString("number");
            final String event = jobj.optString("event");
            final String shareKey = jobj.optString("key");
            final String shareValue = jobj.optString("value");
            activity.runOnUiThread(() -> activity.showCallButton(callNumber, event, shareKey, shareValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "callBack" function name before login starts. Once LoginHelper reports a logged-in
     * user, that page function is called with no arguments on the UI thread, because loadUrl must
     * run there.
     */
    @JavascriptInterface
    public void needLogin(String param) {
        Log.i("BaseJavascript", "needLogin: " + param);
        String callBackName = JsonUtil.getString(param, "callBack");
        LoginHelper.loginWithListener(activity, new LoginCallback() {
            @Override
            public void isLogin() {
                activity.runOnUiThread(() -> activity.loadUrl("javascript:" + callBackName + "()"));
            }
        });
    }

    /**
     * The URL's parsed parameters go in as extras and the full URL goes in as "url" afterwards, so
     * it replaces any parsed parameter of the same name.
     */
    @JavascriptInterface
    public void openNew(String url) {
        Intent intent = new Intent(activity, SimpleWebViewActivity.class);
        intent.putExtras(UrlParamsParser.parse(url));
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * A null key is dropped. A null value removes the key, as with putString. apply() writes to
     * disk in the background, but getCache sees the new value at once.
     */
    @JavascriptInterface
    public void saveCache(String key, String value) {
        if (key == null) return;
        getH5CachePrefs().edit().putString(key, value).apply();
    }

    /**
     * Logs the event name as a screen view, with no parameters.
     */
    @JavascriptInterface
    public void startTrack(String event) {
        new Track().logScreen(event);
    }

    @JavascriptInterface
    public void toast(final String msg) {
        activity.runOnUiThread(() -> ToastUtils.showToastText(activity, msg));
    }

    /**
     * Stores the info on the shared NEW_CAR_HISTORY constant and posts that constant itself, so
     * subscribers read the value from it and a later call replaces what an earlier one stored.
     */
    @JavascriptInterface
    public void updateNewCarHistory(String sysIds, String sysNames) {
        NewCarHistoryInfo info = new NewCarHistoryInfo(sysIds, sysNames);
        EventType.NEW_CAR_HISTORY.setValue(info);
        EventBus.getDefault().post(EventType.NEW_CAR_HISTORY);
    }

    /**
     * Unlike the other tracking calls, builds Track with 2 and sends only the event name.
     */
    @JavascriptInterface
    public void youMeng(String event) {
        new Track(2).logEvent(event);
    }

    @JavascriptInterface
    public void zhugeTrack(String event, String param) {
        new Track().addJson(param).logEvent(event);
    }
}
