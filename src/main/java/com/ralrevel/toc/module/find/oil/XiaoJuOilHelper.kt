/*
 * Backs an in-app fuel-station feature: a server feature flag, three HTTP calls to xiaoju_oil
 * endpoints (options, paged store list, store page URL), consent and permission dialogs, and a
 * one-shot location lookup. The main flow is checkLoginThenFetchStore, then LoginHelper, then
 * OilLoginCheck.isLogin, which either asks for location permission or calls requestLocation, then
 * fetchStoreUrl, which opens SimpleWebViewActivity with the URL returned by the server. Results
 * reach callers only through the lambdas they pass in. The object holds no state between calls;
 * each requestLocation call creates and stops its own LocationClient.
 */
package com.ralrevel.toc.module.find.oil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.util.DialogBuilder
import com.privetor.util.DialogUtils
import com.privetor.util.JsonUtil
import com.privetor.util.statusbar.StatusBarUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.module.find.bean.OptionItem
import com.ralrevel.toc.module.find.bean.XiaoJuOilConfigBean
import com.ralrevel.toc.module.find.bean.XiaoJuOilStoreBean
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.extensions.linkKeywords
import app.extensions.regExpSearch
import app.extensions.toastShort
import app.net.HttpClient
import app.network.ApiClient
import app.ui.misc.LinkSpan
import org.jetbrains.anko.startActivity

object XiaoJuOilHelper {
    /**
     * True only when the online info's xiaojuOil field is exactly "1". A null info object or a
     * null field falls back to "0", so the feature counts as disabled.
     */
    fun isXiaojuOilEnabled(): Boolean {
        val onlineInfo = DataLoader.getOnlineInfo()
        val xiaojuOil = if (onlineInfo?.xiaojuOil != null) {
            onlineInfo!!.xiaojuOil
        } else {
            "0"
        }
        return xiaojuOil == "1"
    }

    /**
     * Posts default params to xiaoju_oil/options. onSuccess runs only for a non-null body whose
     * status is true; a failed request or a false status reaches only the base callback, so the
     * caller gets no call at all in those cases.
     */
    fun fetchOilOptions(context: Context, onSuccess: (XiaoJuOilConfigBean) -> Unit) {
        HttpClient.fromContext(context)
            .addParams(ApiClient.defaultParams())
            .url("xiaoju_oil/options")
            .execute(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(s: String?) {
                    super.onFailed(s)
                }

                public override fun onSuccess(result: JsonObject?) {
                    if (result == null) return
                    val baseModel = BaseModel(result.toString())
                    if (!baseModel.status) return
                    val bean = JsonUtil.parseObject(
                        baseModel.data,
                        XiaoJuOilConfigBean::class.java
                    )
                    onSuccess.invoke(bean as XiaoJuOilConfigBean)
                }
            })
    }

    /**
     * Every filter, paging value and coordinate is sent as a string param, alongside the default
     * params. A network failure passes the library's message to onFailed, or a generic message
     * when that message is null. A null body or a false status also reports the generic message.
     */
    fun fetchStoreList(
        context: Context,
        oilType: String,
        oilBrand: String,
        sort: String,
        page: Int,
        pageSize: Int,
        longitude: String,
        latitude: String,
        cityId: String,
        onSuccess: (List<XiaoJuOilStoreBean>) -> Unit,
        onFailed: (String?) -> Unit
    ) {
        HttpClient.fromContext(context)
            .addParam("oil_type", oilType)
            .addParam("oil_brand", oilBrand)
            .addParam("sort", sort)
            .addParam("page", page.toString())
            .addParam("pageSize", pageSize.toString())
            .addParam("longitude", longitude)
            .addParam("latitude", latitude)
            .addParam("city", cityId)
            .addParams(ApiClient.defaultParams())
            .url("xiaoju_oil/store_list")
            .execute(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(s: String?) {
                    super.onFailed(s)
                    onFailed.invoke(s ?: "网络请求失败")
                }

                public override fun onSuccess(result: JsonObject?) {
                    if (result == null) {
                        onFailed.invoke("网络请求失败")
                        return
                    }
                    val baseModel = BaseModel(result.toString())
                    if (!baseModel.status) {
                        onFailed.invoke("网络请求失败")
                        return
                    }
                    // The store array sits under the "list" key of data. The anonymous TypeToken
                    // keeps the element type so parseList can build XiaoJuOilStoreBean items.
                    val listJsonStr = JsonUtil.getString(baseModel.data, "list")
                    @Suppress("UNCHECKED_CAST")
                    val beans = JsonUtil.parseList(
                        listJsonStr,
                        object : TypeToken<List<XiaoJuOilStoreBean>>() {}) as List<XiaoJuOilStoreBean>
                    onSuccess.invoke(beans)
                }
            })
    }

    /**
     * Uses the given item, otherwise the first entry, so newTypes must be non-empty when item is
     * null. A distance option without location permission is swapped for the first non-distance
     * entry. Example: ids [distance_asc, price_asc], item null, no permission gives price_asc. If
     * every entry is distance-based, the original choice is returned.
     */
    fun chooseOilOption(
        context: Context?,
        index: Int,
        item: OptionItem?,
        newTypes: List<OptionItem>
    ): OptionItem? {
        val current: OptionItem
        current = if (item != null) item
        else newTypes.get(0)
        if (isDistanceOption(current.id)
            && !StatusBarUtils.hasLocationPermission(context)
        ) {
            for (option in newTypes) {
                if (!isDistanceOption(option.id)) {
                    return option
                }
            }
        }
        return current
    }

    /**
     * This is a substring test, so any id that contains "distance" anywhere counts.
     */
    fun isDistanceOption(id: String): Boolean {
        return id.contains("distance")
    }

    /**
     * Returns without a dialog for a non-Activity context. Confirm opens the system location
     * settings. Cancel passes the clicked view to function, if one was given, and callers use that
     * path to go on without location.
     */
    fun showLocationPermissionDialog(context: Context, function: ((View) -> Unit)? = null) {
        if (context !is Activity) {
            return
        }
        DialogBuilder(context)
            .setMessage("当前功能需要定位权限，请点击\"去设置\"前往设置页面赋予权限")
            .setTitle("温馨提示")
            .setSureText("去设置")
            .setSureListener(View.OnClickListener { openLocationSettings(context) })
            .setCancelListener(View.OnClickListener { v -> function?.invoke(v) })
            .create().show()
    }

    fun showAgreementDialog(
        activity: Activity,
        desc: String,
        links: List<String>,
        agreeCallBack: () -> Unit
    ) {
        // Each {{key}} placeholder must pair, in order, with one link. For "{{A}}和{{B}}" with two
        // links, keyNames is [A, B] and the shown text is "A和B". A count mismatch shows a toast and
        // no dialog.
        val keys = regExpSearch(desc, "\\{\\{(.+?)\\}\\}")
        if (keys == null || keys.size != links.size) {
            toastShort(activity, "隐私协议有误！")
            return
        }
        // Keeps the text inside each {{...}} match, so keyNames lines up index by index with links
        // and with the words left in plainDesc.
        val keyNames: MutableList<String> = ArrayList<String>()
        for (k in keys) {
            keyNames.add(k.replace("{{", "").replace("}}", ""))
        }
        val plainDesc = desc.replace("{{", "").replace("}}", "")

        val content = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_common_double_btns, null)
        val tvDesc = content.findViewById<TextView>(R.id.txt_content)
        val privacy = linkKeywords(plainDesc, activity, keyNames, links)
        privacy.applyTo(tvDesc)


        // LinkedHashMap keeps cancel before confirm in insertion order. Cancel maps to an empty
        // action, so only confirm runs caller code.
        val click: MutableMap<Int, () -> Unit> = LinkedHashMap<Int, () -> Unit>()
        click.put(R.id.btn_cancle, object : () -> Unit {
            override operator fun invoke() {
            }
        })
        click.put(R.id.btn_confirm, agreeCallBack)

        DialogUtils.showDialog(activity, content, false, Gravity.CENTER, click, true)
    }

    // 去开启定位
    fun openLocationSettings(activity: Activity) {
        // Opens the system location source settings screen rather than this app's permission page.
        val intent: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivity(intent)
    }

    /**
     * Shows the same two-button layout as showAgreementDialog, but with fixed text and a single
     * link. The link target is the server URL with a fixed page path appended.
     */
    fun showPrivacyPolicyDialog(activity: Activity, agreeCallBack: () -> Unit) {
        val content = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_common_double_btns, null)
        val tvDesc = content.findViewById<TextView>(R.id.txt_content)

        StyledTextBuilder()
            .appendText("小桔加油需要您的手机号以提供购买及售后服务，需要位置信息为您提供加油站位置。点击“确定”表示您已同意")
            .appendSpan(
                "《隐私政策》",
                LinkSpan(activity, DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy", null)
            )
            .appendText("中的相关信息")
            .applyToWithLinks(tvDesc)

        val click: MutableMap<Int, () -> Unit> = LinkedHashMap<Int, () -> Unit>()
        click.put(R.id.btn_cancle, object : () -> Unit {
            override operator fun invoke() {
            }
        })
        click.put(R.id.btn_confirm, agreeCallBack)

        DialogUtils.showDialog(activity, content, false, Gravity.CENTER, click, true)
    }

    //一次定位，定位完成之后会自动关闭
    fun requestLocation(
        context: Context?,
        callBack: (cityId: String, city: String, lon: String, lat: String) -> Unit,
        failCallBack: () -> Unit
    ) {
        // With a null context the application instance is used, so the client never gets a null
        // context.
        val tempContext = context ?: Car300Application.getInstance()
        val locationClient = LocationClient(tempContext)
        /*** 注册定位监听  */
        locationClient.registerLocationListener(object : BDLocationListener {
            override fun onReceiveLocation(location: BDLocation?) {
                // A null location skips the success path and calls failCallBack, but the client is
                // still stopped below.
                if (location != null) {
                    var cityName = location.getCity()
                    if (cityName == null) {
                        cityName = ""
                    }
                    // When the name contains 市, its last character is dropped, for example "南京市"
                    // becomes "南京". "吉林市" is the one name kept whole. The trimmed name is what
                    // Data.getCityID looks up next.
                    if (cityName.contains("市") && cityName != "吉林市") {
                        cityName = cityName.substring(0, cityName.length - 1)
                    }
                    val lon = location.getLongitude().toString()
                    val lat = location.getLatitude().toString()
                    val cityId: String = Data.getCityID(cityName).toString()
                    callBack(cityId, cityName, lon, lat)
                } else {
                    failCallBack.invoke()
                }
                // Stopping inside the listener makes the lookup one-shot: the 5000 ms scan span
                // below never gets a second fix after the first callback.
                locationClient.stop()
            }
        })
        /*** 客户端设置  */
        val locOption = LocationClientOption()
        locOption.setOpenGps(true)
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        locOption.setCoorType("gcj02")
        // Asks for GPS, high-accuracy mode, gcj02 coordinates and address data, so getCity can be
        // filled; timeOut is set to 2000.
        locOption.setScanSpan(5000)
        locOption.setIsNeedAddress(true)
        locOption.timeOut = 2000
        // The product name comes from the app_name string in the com.qq.e resource class, not from
        // this module's R.
        locOption.setProdName(tempContext.getString(com.qq.e.R.string.app_name))
        locationClient.setLocOption(locOption)
        locationClient.start()
    }

    // 获取加油页面链接并打开
    fun fetchStoreUrl(
        context: Activity, lon: String, lat: String, storeId: String,
        itemName: String, startCallBack: () -> Unit, doneCallBack: (msg: String?) -> Unit
    ) {
        // Sends the coordinates, store id and item name to xiaoju_oil/oil_url. startCallBack is
        // accepted but never called here; callers invoke it themselves before this call.
        HttpClient.fromContext(context)
            .addParam("lon", lon)
            .addParam("lat", lat)
            .addParam("storeId", storeId)
            .addParam("itemName", itemName)
            .addParams(ApiClient.defaultParams())
            .url("xiaoju_oil/oil_url")
            .execute(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(s: String?) {
                    super.onFailed(s)
                    doneCallBack.invoke(s)
                }

                public override fun onSuccess(result: JsonObject?) {
                    // doneCallBack(null) runs before the body is checked. A null body, a false
                    // status or empty data then goes through onFailed, which passes the retry
                    // message to doneCallBack.
                    doneCallBack.invoke(null)
                    if (result == null) {
                        onFailed("网络请求失败,请重试")
                        return
                    }
                    val baseModel = BaseModel(result.toString())
                    if (!baseModel.status) {
                        onFailed("网络请求失败,请重试")
                        return
                    }
                    val string = baseModel.data
                    if (string.isNullOrEmpty()) {
                        onFailed("网络请求失败,请重试")
                        return
                    }
                    // A page opens only when data holds a non-empty "url". A missing url ends
                    // quietly, after the earlier doneCallBack(null).
                    val url = JsonUtil.getString(string, "url")
                    if (!url.isNullOrEmpty()) {
                        context.startActivity<SimpleWebViewActivity>("url" to url)
                    }
                }
            })
    }

    /**
     * A null activity returns with no callbacks. Otherwise LoginHelper receives an OilLoginCheck
     * that carries the store id, oil type and both callbacks.
     */
    fun checkLoginThenFetchStore(
        activity: Activity?, storeId: String,
        oilType: String, startCallBack: () -> Unit, doneCallBack: (msg: String?) -> Unit
    ) {
        activity ?: return
        LoginHelper.loginWithListener(activity, OilLoginCheck(activity, startCallBack, storeId, oilType, doneCallBack))
    }

    /**
     * 登录验证回调
     */
    private class OilLoginCheck(
        private val activity: Activity,
        private val startCallBack: () -> Unit,
        private val storeId: String,
        private val oilType: String,
        private val doneCallBack: (msg: String?) -> Unit
    ) : LoginCallback() {
        /**
         * Branches on location permission. Both branches call startCallBack before any request,
         * and both end in fetchStoreUrl with the same store id and oil type.
         */
        override fun isLogin() {
            if (!StatusBarUtils.hasLocationPermission(activity)) {
                // Only the dialog's cancel path reaches this lambda, and it fetches with a fixed
                // coordinate pair. Confirm goes to settings and fetches nothing.
                showLocationPermissionDialog(activity) {
                    startCallBack.invoke()
                    fetchStoreUrl(activity, "118.752904", "32.071799", storeId, oilType, startCallBack, doneCallBack)
                }

            } else {
                startCallBack.invoke()
                // cityId and city are ignored; only lon and lat are sent. A failed lookup reports
                // the retry message to doneCallBack.
                requestLocation(activity, { cityId, city, lon, lat ->
                    fetchStoreUrl(activity, lon, lat, storeId, oilType, startCallBack, doneCallBack)
                }, {
                    doneCallBack.invoke("获取定位失败，请重试")
                })

            }
        }

        /**
         * Cancelling login ends the flow: neither startCallBack nor doneCallBack runs.
         */
        override fun cancel() {
        }
    }
}
