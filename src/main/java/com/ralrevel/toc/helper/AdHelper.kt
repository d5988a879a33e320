/*
 * Gathers device details (screen metrics, a network MAC address, the WebView user agent), loads ad
 * configuration from the server into an in-memory map keyed by the response's JSON field names,
 * and sends ad-related requests through AdApiClient with RxJava. getUserAgent fills the userAgent
 * field that postAdUrl and sendAdMonitor pass to AdApiClient.getInstance, so those calls pass null
 * until getUserAgent has run once. fetchAdConfig writes into adCache and hands that same map to
 * its callback, and getAdCache exposes it to other callers.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebView
import app.net.HttpClient

import app.network.AdApiClient
import com.privetor.activity.AppConfig
import com.privetor.data.AdUsualInfo
import com.privetor.data.Constant
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SystemScreenBean
import com.privetor.util.AppUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.NetworkInterface
import java.net.SocketException

object AdHelper {
    /**
     * Cached user agent: null means it has not been looked up yet, and an empty string means the
     * lookup failed and will not be retried.
     */
    private var userAgent: String? = null
    /**
     * Ad configuration by response key; fetchAdConfig adds or replaces entries, and nothing here
     * removes them.
     */
    private val adCache = HashMap<String, AdUsualInfo>()

    /**
     * Copies display metrics into a SystemScreenBean as strings, so densityDpi 440 and density
     * 2.75 become "440" and "2.75".
     */
    @JvmStatic
    fun getScreenInfo(context: Context): SystemScreenBean {
        val info = SystemScreenBean()
        val metrics: DisplayMetrics = context.resources.displayMetrics
        info.densityDpi = metrics.densityDpi.toString()
        info.density = metrics.density.toString()
        info.screenWidth = metrics.widthPixels.toString()
        info.screenHeight = metrics.heightPixels.toString()
        return info
    }

    // 获取手机的Mac地址
    @JvmStatic
    fun getMacAddress(): String {
        var macBuffer = "02:00:00:00:00:02"
        try {
            // Tries eth1 first, then wlan0. If neither exists, or the interface has no hardware
            // address, the fixed fallback string is returned unchanged.
            val nif: NetworkInterface = NetworkInterface.getByName("eth1")
                ?: NetworkInterface.getByName("wlan0") ?: return macBuffer
            val macAddress = nif.hardwareAddress ?: return macBuffer
            val buf = StringBuffer()
            // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and 0xFF give
            // "0A:FF:", and the trailing colon is removed below. An empty address array yields an
            // empty string, not the fallback.
            for (b in macAddress) {
                buf.append(
                    String.format("%02X:", b)
                )
            }
            if (buf.isNotEmpty()) {
                buf.deleteCharAt(buf.length - 1)
            }
            macBuffer = buf.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return macBuffer
    }

    /**
     * Returns the cached value when present. Otherwise it builds a WebView on the application
     * context to read its default user agent string. Any exception during this is caught and
     * yields an empty string, which is cached too.
     */
    @JvmStatic
    fun getUserAgent(context: Context): String {
        var ua: String? = userAgent
        if (ua != null) {
            return ua
        }
        ua = try {
            WebView(context.applicationContext).apply {
                layout(0, 0, 0, 0)
            }.settings.userAgentString ?: ""
        } catch (e: Exception) {
            ""
        }
        userAgent = ua
        return ua ?: ""
    }

    fun getAdCache(): HashMap<String, AdUsualInfo> = adCache

    /**
     * True when at least one activity matches the intent, queried with no flags; any exception
     * gives false.
     */
    fun canResolveIntent(context: Context, intent: Intent): Boolean {
        return try {
            val resolveInfo = context.packageManager.queryIntentActivities(intent, 0)
            resolveInfo.isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * signParams receives the map with the six fields already in it, and whatever it returns is
     * merged in, replacing any field with the same name. The request goes to the api_sdk path
     * under DataLoader.getOpenURL().
     */
    fun fetchAdConfig(context: Context, success: (HashMap<String, AdUsualInfo>) -> Unit) {
        val channel = AppUtils.getChannelInfo(context)
        val params = HashMap<String, String>().apply {
            put("customer_name", AdApiClient.CUSTOMER_NAME)
            put("app_type", AppConfig.platformId)
            put("type_app", Constant.APP_TYPE)
            put("os", "1")
            put("version", Constant.CHECK_VERSION)
            put("app_channel", channel)
            putAll(AdApiClient.signParams(this))
        }

        HttpClient.fromContext(context).params(params)
            .url(DataLoader.getOpenURL() + "api/advertise/api_sdk")
            .request(object : HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
                override fun onSuccess(data: JsonObjectInfo<JsonObject>?) {
                    // A null response or null data ends here without calling success.
                    val item = data?.data ?: return
                    for (entry in item.entrySet()) {
                        val key = entry.key
                        val value = entry.value
                        // Only JSON object values are parsed. Other values are skipped, and a
                        // skipped key keeps any entry it already had in the cache.
                        if (value != null && value.isJsonObject) {
                            val json = value.asJsonObject.toString()
                            // 带通配符的泛型取原始类型，否则去掉通配符
                            val type = object : TypeToken<AdUsualInfo>() {}.type
                            // AdUsualInfo is not generic, so its TypeToken type is a plain class
                            // rather than a ParameterizedType, and the else branch is taken.
                            val rawType: Type = if (type is ParameterizedType && type.isWildcard()) {
                                type.rawType
                            } else {
                                com.github.salomonbrys.kotson.removeTypeWildcards(type)
                            }
                            val advInfo = Gson().fromJson<AdUsualInfo>(json, rawType)
                            getAdCache()[key] = advInfo
                        }
                    }
                    // The callback receives the shared cache itself, including entries left from
                    // earlier calls.
                    success.invoke(getAdCache())
                }
            })
    }

    /**
     * Requests url with empty parameters on the IO scheduler and delivers the result on the main
     * thread. There the response is only logged and errors printed, and nothing is returned to the
     * caller.
     */
    @JvmStatic
    fun postAdUrl(url: String) {
        AdApiClient.getInstance(userAgent)
        AdApiClient.getObject(AdApiClient.TYPE_AD_SECONDARY, url, HashMap())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<JsonObject?>() {
                override fun onNext(jsonObject: JsonObject?) {
                    Log.e("ad_debug", jsonObject.toString())
                }

                override fun onError(throwable: Throwable?) {
                    throwable?.printStackTrace()
                }

                override fun onCompleted() {}
            })
    }

    /**
     * Sends a form request to /api/advertise/monitor with the given link type, URL and content id
     * plus the fixed customer, space and os fields. The response is ignored and errors are only
     * printed.
     */
    @JvmStatic
    fun sendAdMonitor(linkType: String, url: String, id: String) {
        val info = HashMap<String, String>().apply {
            put("customer_name", AdApiClient.CUSTOMER_NAME)
            put("space_id", AdApiClient.SPACE_ID)
            put("os", "1")
            put("content_id", id)
            put("link_type", linkType)
            put("url", url)
        }
        AdApiClient.getInstance(userAgent)
        AdApiClient
            .postFormObject(AdApiClient.TYPE_AD_SECONDARY, "/api/advertise/monitor", info)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {}
                override fun onError(throwable: Throwable?) {
                    throwable?.printStackTrace()
                }

                override fun onCompleted() {}
            })
    }
}
