/*
 * Turns a path, a host type and parameters into a URL and a form or query request, sends it with
 * OkHttp on subscribe, and parses the body with Gson. Every request merges the common parameters
 * from buildParams under the caller's, so caller keys win. Two fallbacks answer when the network
 * fails: the *Cached calls keep the last good body per request in cache, and request answers a
 * body stored earlier by saveCache for the same path. Both maps are concurrent because requests
 * run on whichever thread subscribes.
 */
package app.network

import android.content.Context
import app.net.OkHttpUtils
import app.security.sign.SignUtil
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.privetor.data.Constant
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.ralrevel.basic_utils.ContextGetter
import com.ralrevel.toc.helper.CurrentUser
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import rx.Observable
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The request builder behind the RxJava observables: common parameters, signing, host and path.
 *
 * The first boolean of each request puts DataLoader.ROOT_PATH ("/api/v290/") before the path,
 * otherwise the path hangs off the server root ("api/inception/...", "app/...", "demo/...").
 * A path that starts with "http" is used as given. The type picks the host: the main server,
 * or the open server for [TYPE_C2C].
 */
object ApiClient {

    /** Common parameters of the main API on the main server. */
    const val TYPE_DEFAULT = 0

    /** The app API on the main server; same common parameters. */
    const val TYPE_APP = 1

    /** The message / push API on the open server. */
    const val TYPE_C2C = 2

    /** Same as [TYPE_DEFAULT]. */
    const val DEFAULT = TYPE_DEFAULT

    /** Same as [TYPE_DEFAULT]. */
    const val DEFAULT_CONFIG = TYPE_DEFAULT

    /** Same as [TYPE_DEFAULT]. */
    const val API_SERVER = TYPE_DEFAULT

    /** Same as [TYPE_DEFAULT]. */
    const val defaults = TYPE_DEFAULT

    /** Same as [TYPE_DEFAULT] (the caltevio screens' names for the main server). */
    const val BASE_URL = TYPE_DEFAULT
    const val SERVER = TYPE_DEFAULT
    const val DEFAULT_SERVER = TYPE_DEFAULT
    @JvmField
    val baseUrl = TYPE_DEFAULT

    /** Last good response per request, for the *Cached requests. */
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * The common parameters DataLoader sends with every request: tel (when signed in),
     * device_id, channel, versions, platform, app_type, ts and device_crypt_sign, which signs
     * "device_id" + id + "ts" + seconds.
     */
    @JvmStatic
    fun buildParams(type: Int): HashMap<String, String> {
        val context = context()
        val params = HashMap<String, String>()
        val tel = CurrentUser.userName
        // The tel key is added only when AppUtils.isNotEmpty accepts the user name, so signed-out
        // requests carry no tel at all.
        if (AppUtils.isNotEmpty(tel)) params["tel"] = tel
        val deviceId = AppUtils.getInfoByType(AppUtils.INFO_CHANNEL, context)
        params["device_id"] = deviceId
        params["app_channel"] = AppUtils.getChannel(context)
        params["version"] = Constant.CHECK_VERSION
        params["api_version"] = "2.9.0"
        params["app_version"] = AppUtils.getVersionNameSafe(context)
        params["platform"] = "android"
        params["app_type"] = Constant.APP_TYPE
        params["prd_version"] = "352"
        // Whole seconds: integer division drops the milliseconds, e.g. 1234567 ms gives "1234".
        val ts = (System.currentTimeMillis() / 1000).toString()
        params["ts"] = ts
        // Labels and values are joined with no separator, e.g. id "abc" and ts "1234" sign the
        // text "device_idabcts1234".
        params["device_crypt_sign"] = SignUtil.sign(context, "device_id" + deviceId + "ts" + ts)
        return params
    }

    @JvmStatic
    fun defaultParams() = buildParams(TYPE_DEFAULT)

    @JvmStatic
    fun commonParams() = buildParams(TYPE_DEFAULT)

    @JvmStatic
    fun buildDefaultParams(type: Int) = buildParams(type)

    /**
     * Values of any type are sent as their toString(); a failed send answers the last good body of
     * the same request.
     */
    @JvmStatic
    fun <T> postFormObjectCached(root: Boolean, type: Int, path: String, params: Map<String, T>): Observable<JsonObject> =
        observe(true, true, root, type, path, params).map { it.asJsonObject }

    /**
     * asJsonArray throws IllegalStateException when the body is not an array, which the observable
     * emits as an error; the object variants behave alike with asJsonObject.
     */
    @JvmStatic
    fun postFormArrayCached(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonArray> =
        observe(true, true, root, type, path, params).map { it.asJsonArray }

    @JvmStatic
    fun postAdFormObjectCached(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        postFormObjectCached(root, type, path, params)

    @JvmStatic
    fun getObjectCached(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        observe(false, true, root, type, path, params).map { it.asJsonObject }

    @JvmStatic
    fun getArrayCached(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonArray> =
        observe(false, true, root, type, path, params).map { it.asJsonArray }

    @JvmStatic
    fun postFormObject(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        observe(true, false, root, type, path, params).map { it.asJsonObject }

    @JvmStatic
    fun requestJson(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        postFormObject(root, type, path, params)

    @JvmStatic
    fun requestJsonArray(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonArray> =
        observe(true, false, root, type, path, params).map { it.asJsonArray }

    /** Bodies handed to [saveCache], by path: answered by [request] when the server can't be reached. */
    private val savedBodies = ConcurrentHashMap<String, String>()

    /** Keeps a response of a path, so a later [request] of that path still answers offline. */
    @JvmStatic
    fun saveCache(path: String, body: JsonElement) {
        // Keyed by path alone, so root, type and parameters are ignored: two requests to one path
        // with different parameters share the stored body, and a later save replaces it.
        savedBodies[path] = body.toString()
    }

    /**
     * A POST answering the parsed response, an object or an array as the endpoint gives it (the
     * caller names which); when the server can't be reached, the body kept by [saveCache].
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : JsonElement> request(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<T> =
        Observable.fromCallable {
            val body = try {
                // Map plus builds a new map in which the caller's entries replace common ones with
                // the same key; the time stamp is fresh on each subscription.
                fetch(true, false, resolveUrl(root, type, path), buildParams(type) + params)
            } catch (e: IOException) {
                // Only an IOException falls back, which execute also throws for a non-2xx status
                // or an empty body; with nothing saved for the path the original error propagates.
                savedBodies[path] ?: throw e
            }
            // T is erased, so this cast checks nothing here; a body of the other JSON kind fails
            // with ClassCastException where the caller first uses it as T.
            JsonParser().parse(body) as T
        }

    /** Same as [postFormObject]. */
    @JvmStatic
    fun getObject(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        postFormObject(root, type, path, params)

    /** Same as [requestJsonArray]. */
    @JvmStatic
    fun getList(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonArray> =
        requestJsonArray(root, type, path, params)

    /** Same as [requestJsonArray]. */
    @JvmStatic
    fun getJsonObservable(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonArray> =
        requestJsonArray(root, type, path, params)

    /** The host a type's paths hang off: the open server for [TYPE_C2C], else the main server. */
    @JvmStatic
    fun getServer(type: Int): String = if (type == TYPE_C2C) DataLoader.getOpenURL() else DataLoader.getServerURL()

    /** The full URL of a path, see the class comment. */
    @JvmStatic
    fun resolveUrl(root: Boolean, type: Int, path: String): String {
        // Such a path ignores root and type entirely.
        if (path.startsWith("http")) return path
        // Leading slashes are dropped so the path follows ROOT_PATH's own slash, e.g. "/user/info"
        // becomes server + ROOT_PATH + "user/info"; the server's end is not trimmed here.
        if (root) return getServer(type) + DataLoader.ROOT_PATH + path.trimStart('/')
        val host = if (type == TYPE_C2C) DataLoader.getOpenURL() else DataLoader.getServerURL()
        // Exactly one slash joins host and path: "host/" with "/app/x" and "host" with "app/x"
        // both give "host/app/x".
        return host.trimEnd('/') + "/" + path.trimStart('/')
    }

    /** One request, sent on subscribe; the response is parsed as JSON (see [fetch]). */
    private fun observe(post: Boolean, cached: Boolean, root: Boolean, type: Int, path: String,
                        params: Map<String, *>): Observable<com.google.gson.JsonElement> =
        Observable.fromCallable { JsonParser().parse(fetch(post, cached, resolveUrl(root, type, path), buildParams(type) + params)) }

    /**
     * A blocking request. With cached, a failed request answers the last good response of the
     * same request (method, url and parameters but the time stamp) instead of failing.
     */
    internal fun fetch(post: Boolean, cached: Boolean, url: String, params: Map<String, *>): String {
        // The time stamp and its signature change every second, so they stay out of the key.
        val key = (if (post) "POST " else "GET ") + url + "?" + params.filterKeys { it != "ts" && it != "device_crypt_sign" }.toSortedMap()
        return try {
            // Only a successful body is stored, since execute returns only on a 2xx status with a
            // body.
            execute(post, url, params, null).also { if (cached) cache[key] = it }
        } catch (e: IOException) {
            // Without the cached flag, or with nothing cached yet, the original error propagates;
            // other exception types never fall back.
            if (cached) cache[key] ?: throw e else throw e
        }
    }

    /**
     * A blocking request: GET with the parameters in the query, or POST with them as a form.
     * Values are sent as their toString(); null values are left out. Throws on a non-2xx status.
     */
    internal fun execute(post: Boolean, url: String, params: Map<String, *>, userAgent: String?): String {
        // A null value drops the key entirely instead of sending "null".
        val entries = params.entries.filter { it.value != null }
        val builder = if (post) {
            val form = FormBody.Builder()
            entries.forEach { form.add(it.key, it.value.toString()) }
            Request.Builder().url(url).post(form.build())
        } else {
            // HttpUrl.get throws IllegalArgumentException for a URL it can't parse; that is not an
            // IOException, so fetch's fallback does not catch it. addQueryParameter
            // percent-encodes and appends after any query already in the URL.
            val httpUrl = HttpUrl.get(url).newBuilder()
            entries.forEach { httpUrl.addQueryParameter(it.key, it.value.toString()) }
            Request.Builder().url(httpUrl.build())
        }
        // fetch always passes null, so its requests carry no custom User-Agent from here.
        if (userAgent != null) builder.header("User-Agent", userAgent)
        // use closes the response and its body even when an exception is thrown inside.
        OkHttpUtils.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code() + " for " + url)
            return response.body()?.string() ?: throw IOException("empty body for $url")
        }
    }

    internal fun context(): Context = ContextGetter.getOrCreateContext()
}
