/*
 * Wraps ApiClient for callers that want a one-call POST or a fluent builder. Builder collects
 * parameters and flags, then on subscribe merges them over the common parameters, resolves the
 * path on the main server and sends through ApiClient.fetch, delivering the text through
 * RxSchedulers.
 */
package app.network

import app.net.RxSchedulers
import com.google.gson.JsonObject
import rx.Observable

/**
 * Requests as observables, over [ApiClient]: `getObservable(root, type, path, params)`, or
 * `Builder(path).withParam(..).withRootPath(true).post()` / `.fetchAsString()` for the body text
 * with the common parameters added.
 */
object HttpRequestUtil {

    const val TYPE_DEFAULT = ApiClient.TYPE_DEFAULT

    @JvmStatic
    fun buildParams(type: Int) = ApiClient.buildParams(type)

    @JvmStatic
    fun defaultParams() = ApiClient.defaultParams()

    /** Same as [defaultParams]. */
    @JvmStatic
    fun getPublicParams() = ApiClient.defaultParams()

    /** A POST of the parameters; the response object is emitted. */
    @JvmStatic
    fun getObservable(root: Boolean, type: Int, path: String, params: Map<String, String>): Observable<JsonObject> =
        ApiClient.postFormObject(root, type, path, params)

    /** One request to path with the common parameters; results arrive on the main thread. */
    class Builder(private val path: String) {
        private val params = HashMap<String, String>()
        private var root = false
        private var cached = false

        fun withParam(key: String, value: String?): Builder {
            // A null value is skipped, so an earlier value under the key stays.
            if (value != null) params[key] = value
            return this
        }

        /** Same as [withParam]. */
        fun addParam(key: String, value: String?) = withParam(key, value)

        /** With cache, a failed request answers the last good response of the same request. */
        fun setCache(cache: Boolean): Builder {
            cached = cache
            return this
        }

        fun withParams(params: Map<String, String>): Builder {
            // Later calls replace earlier values with the same key.
            this.params.putAll(params)
            return this
        }

        /** Puts DataLoader.ROOT_PATH before the path. */
        fun withRootPath(root: Boolean): Builder {
            this.root = root
            return this
        }

        /** POSTs the form; emits the response text. */
        fun post(): Observable<String> = send(true)

        /** GETs with the parameters in the query; emits the response text. */
        fun fetchAsString(): Observable<String> = send(false)

        /** Same as [fetchAsString]. */
        fun get(): Observable<String> = send(false)

        // Built inside fromCallable, so every subscription sends again with a fresh time stamp and
        // signature.
        private fun send(post: Boolean): Observable<String> = Observable.fromCallable {
            val all = ApiClient.defaultParams()
            all.putAll(params)
            // The type is fixed to TYPE_DEFAULT, so no builder request reaches the open server.
            ApiClient.fetch(post, cached, ApiClient.resolveUrl(root, ApiClient.TYPE_DEFAULT, path), all)
        }.compose(RxSchedulers.rxSchedulers())
    }
}
