/*
 * Configuration lives in mutable fields of this object and is read only by initialize, which
 * builds the one StringService shared by every request. service() calls initialize lazily on first
 * use. CallProvider and Builder each collect parameters in their own map and pass them through
 * mapped just before a call is built. CallProvider enqueues a GET with callbacks, while Builder
 * wraps a blocking POST in an Observable. Settings changed after the service exists take effect
 * only when initialize runs again.
 */
package com.privetor.retrofit

import com.privetor.data.DataLoader
import com.privetor.retrofit.callback.ParamMapper
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.lang.reflect.Type

/**
 * Plain-text requests through Retrofit: the body of a GET or a form POST comes back as a String.
 * RetrofitClient sets the base URL, a parameter mapper applied to every request's parameters,
 * the OkHttp client and interceptors; callers may also use absolute URLs without any setup.
 */
object RetrofitManager {

    private interface StringService {
        @GET
        fun get(@Url url: String, @QueryMap params: Map<String, String>): Call<String?>

        @FormUrlEncoded
        @POST
        fun post(@Url url: String, @FieldMap params: Map<String, String>): Call<String?>
    }

    /** Reads every body as text. */
    private object StringConverterFactory : Converter.Factory() {
        /**
         * Returning null for any other type lets Retrofit ask the next factory. This is the only
         * factory added, so a body type other than String would have no converter.
         */
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }

    /** Unset, relative urls (as the filter config's "api/v290/...") hang off the app's server. */
    private var baseUrl: String? = null
    private var paramMapper: ParamMapper? = null
    private var client: OkHttpClient? = null
    private var interceptors: List<Interceptor>? = null
    var tag: String? = null
        private set
    private var service: StringService? = null

    fun setBaseUrl(baseUrl: String) {
        this.baseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
    }

    fun setParamMapper(paramMapper: ParamMapper?) {
        this.paramMapper = paramMapper
    }

    fun setClient(client: OkHttpClient?) {
        this.client = client
    }

    fun setInterceptors(interceptors: List<Interceptor>?) {
        this.interceptors = interceptors
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }

    /** Builds the Retrofit service from the current settings. */
    fun initialize() {
        // A given client is copied through newBuilder, so the interceptors go into the copy and
        // the caller's client is left unchanged. Each initialize starts again from the stored
        // client, so interceptors are not added twice.
        val builder = (client ?: OkHttpClient()).newBuilder()
        interceptors?.forEach { builder.addInterceptor(it) }
        service = Retrofit.Builder()
            .baseUrl(baseUrl ?: DataLoader.getServerURL().trimEnd('/') + "/")
            .client(builder.build())
            .addConverterFactory(StringConverterFactory)
            .build()
            .create(StringService::class.java)
    }

    private fun service(): StringService {
        // After this first build, setters have no effect on requests until initialize is called
        // again.
        if (service == null) initialize()
        return service!!
    }

    /**
     * A null mapper leaves the parameters as they are, and so does a mapper that returns null.
     */
    private fun mapped(params: Map<String, String>): Map<String, String> =
        paramMapper?.transform(params) ?: params

    /** One request to url with its parameters, run as a Call or with callbacks. */
    class CallProvider(private val url: String) {
        /**
         * Parameters are copied into this map, so later changes to the caller's map are not seen.
         * A later params or addParams call with the same key overwrites the earlier value.
         */
        private val params = HashMap<String, String>()
        private var onSuccess: ((String?) -> Unit)? = null
        private var onFail: ((Int, String?, Throwable) -> Unit)? = null

        fun params(params: Map<String, String>?): CallProvider {
            params?.let { this.params.putAll(it) }
            return this
        }

        fun addParams(key: String, value: String?): CallProvider {
            // A null value is sent as an empty string instead of being dropped.
            params[key] = value ?: ""
            return this
        }

        fun success(callback: (String?) -> Unit): CallProvider {
            onSuccess = callback
            return this
        }

        fun fail(callback: (Int, String?, Throwable) -> Unit): CallProvider {
            onFail = callback
            return this
        }

        /**
         * Both build methods read params through mapped at the moment they are called, so anything
         * added in between goes into the next call.
         */
        fun buildGetCall(): Call<String?> = service().get(url, mapped(params))

        fun buildPostCall(): Call<String?> = service().post(url, mapped(params))

        /** Sends a GET; the body goes to success, a failure (or an HTTP error code) to fail. */
        fun request() {
            buildGetCall().enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    // isSuccessful covers codes 200 to 299. A 204 or 205 reply hands success a
                    // null body.
                    if (response.isSuccessful) {
                        onSuccess?.invoke(response.body())
                    } else {
                        // For a non-2xx reply the body is not read. fail gets the HTTP code and
                        // message, with a RuntimeException naming the code.
                        onFail?.invoke(response.code(), response.message(), RuntimeException("HTTP " + response.code()))
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {
                    // A transport error that produced no HTTP status reports -1 as the code.
                    onFail?.invoke(-1, t.message, t)
                }
            })
        }
    }

    /** A form POST whose body is emitted by an Observable when subscribed. */
    class Builder {
        private val params = HashMap<String, String>()
        /**
         * The url starts as "", so url() should be called before observable() is subscribed.
         */
        private var url: String = ""

        fun params(params: Map<String, String>?): Builder {
            params?.let { this.params.putAll(it) }
            return this
        }

        fun addParam(key: String, value: String?): Builder {
            params[key] = value ?: ""
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        /**
         * fromCallable defers the request, so each subscription sends its own POST through
         * execute, blocking the subscribing thread. A non-2xx code becomes onError. A null body
         * becomes "" because the callable may not return null.
         */
        fun observable(): Observable<String> = Observable.fromCallable {
            val response = service().post(url, mapped(params)).execute()
            if (!response.isSuccessful) throw RuntimeException("HTTP " + response.code())
            response.body() ?: ""
        }
    }
}
