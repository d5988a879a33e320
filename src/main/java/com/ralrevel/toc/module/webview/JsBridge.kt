/*
 * Exposes native behaviour to pages shown in a SimpleWebViewActivity: each @JavascriptInterface
 * method can be called from page script, and Android runs those calls on a WebView background
 * thread rather than the main thread. Methods that touch views or windows, or that start
 * activities, move onto the UI thread through runOnUiThread, while those that only read data or
 * set plain activity fields run directly. Results reach the page either as returned strings
 * (hand-built JSON, app info, cache values) or by loading a javascript: URL that names a callback
 * the page supplied. Navigation goes through Router, and page-level flags such as jsCallback,
 * finishOnClose and jsBackEnabled are written onto the activity.
 */
package com.ralrevel.toc.module.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import analytics.Track
import app.security.sign.SignUtil

import app.event.Event
import app.extensions.NumberUtils
import app.route.Router
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo
import com.privetor.data.newcar.NewCarHistoryInfo
import com.privetor.data.vin.VinResultInfo
import com.privetor.util.AppUtils
import com.privetor.util.JsonUtil
import com.privetor.util.ToastUtils
import com.ralrevel.basic_utils.CryptoUtils.Md5Utils
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.module.im.ImMessageHelper
import com.ralrevel.toc.module.mine.MineActivity
import com.ralrevel.toc.module.webview.bridge.ShareBridge
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class JsBridge(private val activity: SimpleWebViewActivity) {

    /**
     * Re-read through a getter on every access; this private file backs only getCache and
     * saveCache.
     */
    private val preferences: SharedPreferences
        get() = activity.getSharedPreferences("car300_h5_cache_file", Context.MODE_PRIVATE)

    @JavascriptInterface
    fun toast(text: String?) {
        activity.runOnUiThread { ToastUtils.showToastText(activity, text) }
    }

    @JavascriptInterface
    fun close() {
        activity.finish()
    }

    /**
     * 竖屏 portrait 横屏 landscape
     *
     * @param flag 0 竖屏 1 横屏 2 不指定方向
     */
    @JavascriptInterface
    fun changeOrientation(flag: String) {
        // NumberUtils.parseInt decides the case, so "1" locks landscape, and any other result
        // besides 0, 1 or 2 leaves the orientation unchanged.
        when (NumberUtils.parseInt(flag)) {
            0 -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            2 -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else -> {}
        }
    }

    @JavascriptInterface
    fun getAppInfo(type: String?): String {
        // A null or unknown type yields an empty string, so the page always receives a String and
        // never null.
        return when (type) {
            "VERSION" -> Constant.CHECK_VERSION
            "APP_VERSION" -> AppUtils.getVersionNameSafe(activity)
            // 2: 设备 ID
            "DEVICE_ID" -> AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, activity)
            "APP_CHANNEL" -> AppUtils.getChannel(activity)
            "APP_TYPE" -> Constant.APP_TYPE
            "API_VERSION" -> "2.9.0"
            "PRD_VERSION" -> "352"
            else -> ""
        }
    }

    @JavascriptInterface
    fun jumpWithRoute(path: String) {
        if (AppUtils.isBlank(path)) {
            return
        }
        // Starts as the raw path so that a decoding failure, such as a malformed percent escape,
        // still routes the undecoded text.
        var parseValue = path
        try {
            parseValue = URLDecoder.decode(path, "utf-8")
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Log.i(JsBridge::class.java.simpleName, "jumpWithRoute: $parseValue")
        Router.from(activity).open(parseValue)
    }

    /**
     * 通过json 字符串 跳转页面
     */
    @JavascriptInterface
    fun jumpWithData(json: String) {
        // The payload carries a url and an optional data object, and data.callBack is stored on
        // the activity before the url is checked, so it is kept even when a blank url stops the
        // navigation.
        var realUrl: String?
        Log.i("BaseJavascript", "jumpWithData: $json")
        val data = JsonUtil.getString(json, "data")
        if (!AppUtils.isBlank(data)) {
            activity.jsCallback = JsonUtil.getString(data, "callBack")
        }
        realUrl = JsonUtil.getString(json, "url")
        if (AppUtils.isBlank(realUrl)) {
            return
        }
        // Only this route is special-cased: "accurate_assess_price" becomes
        // "accurate_assess_price?fromH5=true".
        when (realUrl) {
            "accurate_assess_price" -> realUrl = "$realUrl?fromH5=true"
            else -> {}
        }
        if (AppUtils.isBlank(data)) {
            Router.from(activity).open(realUrl)
            return
        }
        val vin = JsonUtil.getString(data, "vin")
        val engine_no = JsonUtil.getString(data, "engine_no")
        val license_plate = JsonUtil.getString(data, "license_plate")
        // vin leads the query and may be joined by engine_no and license_plate; without vin only
        // one of the other two is used, engine_no first. For example, vin=ABC, a blank engine_no
        // and license_plate=X give url?vin=ABC&license_plate=X.
        if (!AppUtils.isBlank(vin)) {
            realUrl += "?vin=$vin"
            if (!AppUtils.isBlank(engine_no)) {
                realUrl += "&engine_no=$engine_no"
            }
            if (!AppUtils.isBlank(license_plate)) {
                realUrl += "&license_plate=$license_plate"
            }
        } else if (!AppUtils.isBlank(engine_no)) {
            realUrl += "?engine_no=$engine_no"
        } else if (!AppUtils.isBlank(license_plate)) {
            realUrl += "?license_plate=$license_plate"
        }
        Router.from(activity).open(realUrl)
    }

    @JavascriptInterface
    fun needLogin(url: String) {
        Log.i("BaseJavascript", "needLogin: $url")
        // The argument is read as JSON despite its name, and its callBack function is invoked with
        // no arguments once LoginHelper reports a logged-in user.
        val callBack = JsonUtil.getString(url, "callBack")
        LoginHelper.loginWithListener(activity, object : LoginCallback() {
            override fun isLogin() {
                activity.runOnUiThread { activity.loadUrl("javascript:" + callBack + "()") }
            }
        })
    }

    @JavascriptInterface
    fun changeStatusBar(state: Int) {
        activity.runOnUiThread {
            // Only state 1 shows the status bar; any other value, 0 included, hides it by adding
            // FLAG_FULLSCREEN.
            activity.hiddenStatusBar = state != 1
            if (!activity.hiddenStatusBar) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    @JavascriptInterface
    fun canClose(canClose: Boolean) {
        // Written straight from the bridge thread, with no runOnUiThread step, as is jsBackEnabled
        // below.
        activity.finishOnClose = canClose
    }

    @JavascriptInterface
    fun canBack(canBack: Boolean) {
        activity.jsBackEnabled = canBack
    }

    @JavascriptInterface
    fun changeTitle(val_: String?) {
        activity.runOnUiThread { activity.setTitle(val_) }
    }

    @JavascriptInterface
    fun addTextButton(json: String) {
        // The raw JSON goes to resultHandler.bindRightButton on the UI thread because binding
        // changes views.
        activity.runOnUiThread { activity.resultHandler.bindRightButton(json) }
    }

    @JavascriptInterface
    fun addCitySelector(val_: String?) {
        activity.runOnUiThread { activity.setupCityPicker(val_) }
    }

    @JavascriptInterface
    fun youMeng(val_: String?) {
        // 2: 友盟统计
        Track(2).logEvent(val_)
    }

    @JavascriptInterface
    fun callByNative(tel: String) {
        if (!AppUtils.isBlank(tel)) {
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call; blank numbers are ignored.
            activity.runOnUiThread { activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))) }
        }
    }

    @JavascriptInterface
    fun logoutBackUserCenter() {
        // Logout runs first, then MineActivity starts, and this page finishes last so it is not
        // left in the back stack.
        activity.runOnUiThread {
            LoginHelper.logout(activity)
            activity.startActivity(Intent(activity, MineActivity::class.java))
            activity.finish()
        }
    }

    @JavascriptInterface
    fun jumpWithJson(): String? {
        // The page pulls whatever JSON the activity holds, which may be null, rather than
        // receiving it as a pushed value.
        return activity.jsonString
    }

    @JavascriptInterface
    fun getUserinfo(): String {
        // Built by string concatenation, so each value appears through its toString inside quotes;
        // a null user field becomes the text null.
        return "{\"tel\":\"" + CurrentUser.userName + "\",\"user_id\":\"" + CurrentUser.userId +
                "\",\"zhuge_id\":\"" + CurrentUser.zhugeId +
                "\",\"device_id\":\"" + AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, activity) +
                "\",\"app_info\":{\"app_type\":\"" + Constant.APP_TYPE +
                "\",\"app_version\":\"" + AppUtils.getVersionNameSafe(activity) + "\"}}"
    }

    @JavascriptInterface
    fun getLocationInfo(): String {
        // Uses the saved home city name and falls back to 全国 when none is stored.
        var locationName = DataLoader.getInstance(activity).load(activity, "HomeLeftTopCityName", "")
        if (AppUtils.isBlank(locationName)) {
            locationName = "全国"
        }
        // attach holds the city id and main holds the province id, and prov_name falls back to the
        // city name when getProvince finds no match.
        val cityAndProvId: TwoInfo = Data.getCityAndProvId(locationName)
        val cityId = NumberUtils.parseInt(cityAndProvId.attach)
        val provId = NumberUtils.parseInt(cityAndProvId.main)
        val info = Data.getProvince(provId)
        val sb = StringBuilder()
        sb.append("{\"city_name\":\"")
        sb.append(locationName)
        sb.append("\",\"city_id\":\"")
        sb.append(cityId)
        sb.append("\",\"prov_id\":\"")
        sb.append(provId)
        sb.append("\",\"prov_name\":\"")
        sb.append(if (info != null) info.provinceName else locationName)
        sb.append("\",\"longitude\":\"")
        // Coordinates are returned as the saved strings, or "0" when nothing is saved.
        sb.append(DataLoader.getInstance(activity).load(activity, "Longitude", "0"))
        sb.append("\",\"latitude\":\"")
        sb.append(DataLoader.getInstance(activity).load(activity, "Latitude", "0"))
        sb.append("\"}")
        return sb.toString()
    }

    @JavascriptInterface
    fun location(): String {
        // Province, city and district joined by commas in that order, for example "A,B,C".
        return DataLoader.getInstance(activity).initProv +
                "," + DataLoader.getInstance(activity).initCity +
                "," + DataLoader.getInstance(activity).initDis
    }

    @JavascriptInterface
    fun busDetailChatAction(json: String) {
        activity.runOnUiThread { ImMessageHelper.sendInquiry(json, activity) }
    }

    @JavascriptInterface
    fun newCarChatAction(json: String) {
        activity.runOnUiThread { ImMessageHelper.sendTelephone(json, activity) }
    }

    @JavascriptInterface
    fun generateKey(requestBody: String?): String {
        // Hashes the body with MD5 and passes the digest to SignUtil.getEncryptText; the body must
        // be non-null, since !! throws on null.
        return SignUtil.getEncryptText(activity, Md5Utils.stringMd5(requestBody!!))
    }

    @JavascriptInterface
    fun invokeShare(json: String) {
        Log.d("WebViewActivity", "share json is: $json")
        try {
            val obj = JSONObject(json)
            // ShareBridge.parseParams takes in the parsed object, and a new ShareBridge then
            // starts the share on the UI thread; malformed JSON is only logged.
            ShareBridge.parseParams(obj)
            obj.optString("url")
            obj.optString("title")
            obj.optString("imgUrl")
            obj.optString("shareText")
            obj.optString("callback")
            activity.runOnUiThread { ShareBridge(activity, null).share() }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun makingCall(json: String) {
        Log.d("WebViewActivity", "makingCall json is: $json")
        try {
            val obj = JSONObject(json)
            // optString turns missing keys into empty strings, so setShareInfo always receives
            // non-null values.
            val audio_no = obj.optString("number")
            val callId = obj.optString("event")
            val info = obj.optString("key")
            val callNo = obj.optString("value")
            activity.runOnUiThread { activity.setShareInfo(audio_no, callId, info, callNo) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Each tracking call builds a new Track, and addJson attaches the page's parameters before the
     * event is logged.
     */
    @JavascriptInterface
    fun zhugeTrack(trackName: String?, param: String?) {
        Track().addJson(param).logEvent(trackName)
    }

    @JavascriptInterface
    fun startTrack(trackName: String?) {
        Track().logScreen(trackName)
    }

    @JavascriptInterface
    fun endTrack(trackName: String?, param: String?) {
        Track().addJson(param).logProperties(trackName)
    }

    @JavascriptInterface
    fun updateNewCarHistory(paramOld: String?, paramNew: String?) {
        // The NEW_CAR_HISTORY constant itself carries the value, and it is posted as a sticky
        // event so a subscriber that registers later still receives the last one.
        val carHistoryInfo = NewCarHistoryInfo(paramOld, paramNew)
        val eventType: Event.EventType = Event.EventType.NEW_CAR_HISTORY
        eventType.setValue(carHistoryInfo)
        EventBus.getDefault().postSticky(eventType)
    }

    @JavascriptInterface
    fun determineModel(isDj: Boolean, infoBefore: String?, infoAfter: String?, json: String?) {
        // Only infoBefore is parsed; it returns to the caller with isDj as RESULT_OK extras
        // vinInfo and isFromDj, and then the page closes.
        val vinResultInfo = JsonUtil
            .parseObject(infoBefore, VinResultInfo::class.java) as VinResultInfo
        val data = Intent().putExtra("vinInfo", vinResultInfo).putExtra("isFromDj", isDj)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    @JavascriptInterface
    fun openNew(url: String?) {
        // The full url is passed as the url extra, and its query parameters are also spread into
        // the extras as typed values, so ?id=5 adds an Int id of 5.
        val intent = Intent(activity, SimpleWebViewActivity::class.java)
        val param = UrlParamsParser.parse(url)
        intent.putExtras(param)
        intent.putExtra("url", url)
        activity.startActivity(intent)
    }

    @JavascriptInterface
    fun getCache(key: String?): String? {
        // Returns null when the key was never saved.
        return preferences.getString(key, null)
    }

    @JavascriptInterface
    fun saveCache(key: String?, value: String?) {
        // A null key is ignored; a null value is stored through putString, which SharedPreferences
        // treats as removing the key.
        if (key == null) {
            return
        }
        preferences.edit().putString(key, value).apply()
    }
}
