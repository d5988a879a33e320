/*
 * Builds, signs and sends requests to the open server for ad events, as RxJava observables that
 * run a blocking ApiClient.execute on subscribe. Parameters are the app's common set merged with
 * the caller's and the ad account fields. The user agent stored by getInstance is shared by every
 * later request, so it must be set before subscribing.
 */
package app.network

import android.content.Context
import app.net.HttpClient
import com.google.gson.JsonObject
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Requests to the ad server (the open host): ad statistics and monitor calls, with the ad
 * account's customer name and space id and a signature over the parameters.
 */
object AdApiClient {

    /** Ad requests whose path hangs off the open host. */
    const val TYPE_AD_PRIMARY = 0

    /** Ad requests to a full URL, or to a path on the open host. */
    const val TYPE_AD_SECONDARY = 1

    const val LINK_TYPE_IMPR_URL = "1"
    const val LINK_TYPE_CLICK_URL = "2"

    /** The ad account; placeholders until the real account is configured. */
    @JvmField
    val customerName = "YOUR_CUSTOMER_NAME"

    @JvmField
    val spaceId = "YOUR_SPACE_ID"

    /** Same as [customerName]. */
    @JvmField
    val CUSTOMER_NAME = customerName

    /** Same as [spaceId]. */
    @JvmField
    val SPACE_ID = spaceId

    /** The user agent sent with the ad requests, set by [getInstance]. */
    private var userAgent: String? = null

    /** Sets the user agent of the following ad requests. */
    @JvmStatic
    fun getInstance(userAgent: String?): AdApiClient {
        // A null user agent keeps the one set before rather than clearing it.
        if (userAgent != null) this.userAgent = userAgent
        return this
    }

    /** The parameters plus the ad account and the app's common parameters. */
    @JvmStatic
    fun addCommonParams(params: Map<String, String>, type: Int): HashMap<String, String> {
        // Order decides overrides: common parameters come first, the caller's go over them, then
        // customer_name and space_id replace any caller value under those keys.
        val all = ApiClient.buildParams(ApiClient.TYPE_DEFAULT)
        all.putAll(params)
        all["customer_name"] = customerName
        all["space_id"] = spaceId
        return all
    }

    /** "sign" over the parameter values, in key order (see HttpClient.sign). */
    @JvmStatic
    fun signParams(params: Map<String, String>): HashMap<String, String> =
        hashMapOf("sign" to HttpClient.sign(ApiClient.context(), params))

    @JvmStatic
    fun getObject(type: Int, url: String, params: Map<String, String>): Observable<JsonObject?> =
        request(false, url, params)

    /**
     * A response that is not a JSON object makes !! throw, so the observable errors instead of
     * emitting.
     */
    @JvmStatic
    fun postFormObject(type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        request(true, path, params).map { it!! }

    /**
     * Reports an ad event (e.g. "1" shown, "4" clicked) of the ad id at a position of a page,
     * with the device statistics; fire and forget.
     */
    @JvmStatic
    fun reportAdEvent(context: Context?, adId: String?, event: String, position: String, page: String) {
        // Without a context nothing is sent.
        context ?: return
        val params = AppUtils.buildStatisticsParams(context)
        params["ad_id"] = adId ?: ""
        params["event"] = event
        params["position"] = position
        params["page"] = page
        // The signature covers only the parameters gathered so far; "sign" itself is added after
        // it is computed.
        params.putAll(signParams(params))
        // The blocking request runs on the IO scheduler; failures are only printed, and nothing
        // reaches the caller.
        request(true, "api/advertise/monitor", params)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }

    private fun request(post: Boolean, path: String, params: Map<String, String>): Observable<JsonObject?> =
        Observable.fromCallable {
            // A "http" prefix also matches "https", so full URLs pass untouched; other paths get
            // exactly one slash, e.g. "host/" and "/api/x" give "host/api/x".
            val url = if (path.startsWith("http")) path
            else DataLoader.getOpenURL().trimEnd('/') + "/" + path.trimStart('/')
            val body = ApiClient.execute(post, url, params, userAgent)
            // An array or primitive response becomes null.
            com.google.gson.JsonParser().parse(body).let { if (it.isJsonObject) it.asJsonObject else null }
        }
}
