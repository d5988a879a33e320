/*
 * Builds and sends HTTP requests through the shared OkHttp client and ties each one to an owner,
 * so the request can be cancelled along with that owner. A RequestBuilder gathers the url,
 * parameters and flags. request(HttpCallback) then sends either a GET with parameters in the query
 * or a POST with a form body, parses the JSON into the callback's type, and delivers success or
 * failure on the main thread. Requests sent this way stay in activeCalls until they finish or are
 * cancelled, and a response arriving after cancellation is dropped.
 */
package app.net;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.privetor.activity.ActivityCallback;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;

import app.security.sign.SignUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    /**
     * Holds the builders whose HttpCallback request is in flight; enqueueCall adds them and
     * cancelCall removes them. It is copy-on-write, so OkHttp threads and cancelByOwner can read
     * and change it at the same time without locking.
     */
    private static final Set<RequestBuilder> activeCalls = new CopyOnWriteArraySet<>();

    private HttpClient() {
    }

    public static RequestBuilder fromContext(Context context) {
        return new RequestBuilder(context);
    }

    public static RequestBuilder fromFragment(Fragment fragment) {
        return new RequestBuilder(fragment);
    }

    @Deprecated
    public static RequestBuilder fromObject(Object owner) {
        return new RequestBuilder(owner);
    }

    /** A request owned by owner (an Activity, Fragment, View or tag); cancelByOwner(owner) stops it. */
    public static RequestBuilder with(Object owner) {
        return new RequestBuilder(owner);
    }

    /** Same as {@link #with}. */
    public static RequestBuilder from(Object owner) {
        return new RequestBuilder(owner);
    }

    /** Same as {@link #with}. */
    public static RequestBuilder getBuilder(Object owner) {
        return new RequestBuilder(owner);
    }

    /** Same as {@link #with}. */
    public static RequestBuilder net(Object owner) {
        return new RequestBuilder(owner);
    }

    /** Same as {@link #with}. */
    public static RequestBuilder getSingleton(Object owner) {
        return new RequestBuilder(owner);
    }

    public static String getServerUrl() {
        return DataLoader.getServerURL();
    }

    /**
     * Signs only the parameter values, ordered by key with no separators: {b=2, a=1} sorts to a, b
     * and passes "12" to SignUtil.sign. Values that AppUtils.isNotEmpty rejects are left out.
     */
    public static String sign(Context context, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();

        List<Map.Entry<String, String>> paramList = new ArrayList<>(params.entrySet());
        Collections.sort(paramList, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        for (Map.Entry<String, String> entry : paramList) {
            String value = entry.getValue();
            if (AppUtils.isNotEmpty(value)) {
                builder.append(value);
            }
        }

        return SignUtil.sign(context, builder.toString());
    }

    public static String buildUrl(String url) {
        return buildUrlWithPrefix(url, false);
    }

    public static String buildUrlWithPrefix(String url, boolean newApi) {
        return buildFullUrl(url, newApi, null);
    }

    /**
     * A url that doesn't start with "http" gets the server prefix: with newApi, the server root
     * plus "/"; otherwise, the server plus DataLoader.ROOT_PATH. Parameters are then added as
     * query parameters, with keys and values trimmed and null turned into an empty string, so
     * {k=null} adds "k=".
     */
    public static String buildFullUrl(String url, boolean newApi, Map<String, String> param) {
        if (!url.startsWith("http")) {
            url = (newApi ? getServerUrl() + "/" : getServerUrl() + DataLoader.ROOT_PATH) + url;
        }
        if (param == null) {
            return url;
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey() != null ? entry.getKey().trim() : "";
            String value = entry.getValue() != null ? entry.getValue().trim() : "";
            urlBuilder.addQueryParameter(key, value);
        }
        return urlBuilder.build().toString();
    }

    /**
     * Success means a non-null envelope whose code is 1 or 2000, or whose status is true, and
     * whose data is non-null. Code 0 with status true and data present passes; code 2000 with null
     * data fails.
     */
    @SuppressWarnings("RedundantIfStatement")
    public static boolean isSuccess(BaseResponse baseResponse) {
        if (baseResponse == null)
            return false;
        if (baseResponse.getCode() != 1 && baseResponse.getCode() != 2000 && baseResponse.isStatus() == false)
            return false;
        if (baseResponse.getData() == null)
            return false;

        return true;
    }

    /**
     * Compares by identity against each builder's weakly held owner, so an owner that has already
     * been collected matches nothing. Only HttpCallback requests are in activeCalls, so requests
     * sent with a StringCallback are not reached here.
     */
    public static void cancelByOwner(Object owner) {
        if (owner == null) return;

        // Collects the matches first and cancels them afterwards, so the set is not changed while
        // it is being walked.
        final CopyOnWriteArrayList<RequestBuilder> cancelList = new CopyOnWriteArrayList<>();

        for (RequestBuilder builder : activeCalls) {
            if (owner == builder.ownerRef.get()) {
                cancelList.add(builder);
            }
        }

        for (RequestBuilder builder : cancelList) {
            cancelCall(builder);
        }
    }

    /** Stops the pending requests started with tag as their owner. */
    public static void cancelByTag(Object tag) {
        cancelByOwner(tag);
    }

    /**
     * Cancels the OkHttp call if one was made and unregisters the builder. The callback then sees
     * isCanceled, or the missing registration, and drops the result.
     */
    public static void cancelCall(RequestBuilder builder) {
        if (builder.call != null) {
            builder.call.cancel();
        }
        activeCalls.remove(builder);
    }

    /** Same as {@link #isSuccess}. */
    public static boolean requiredSuccess(BaseResponse baseResponse) {
        return isSuccess(baseResponse);
    }

    public static void showError(ActivityCallback callback) {
        showErrorMessage(callback, null);
    }

    /**
     * Hides the loading indicator before showing the message; a message that AppUtils.isBlank
     * accepts is replaced by the default no-connection text.
     */
    public static void showErrorMessage(ActivityCallback callback, String message) {
        if (callback == null) return;

        callback.hideLoading();

        if (AppUtils.isBlank(message)) {
            message = "似乎已经断开网络连接";
        }
        callback.showError(message);
    }

    /**
     * The envelope that isSuccess checks: a status flag, a numeric code and the payload.
     */
    public interface BaseResponse {

        boolean isStatus();

        Object getData();

        int getCode();
    }

    /**
     * Collects one request's settings. The send methods read url, baseUrl, newApi and params at
     * send time, so the setters must be called first.
     */
    public static class RequestBuilder {

        /**
         * When true, a relative url hangs off the server root instead of ROOT_PATH; see
         * buildFullUrl.
         */
        private boolean newApi = false;

        /**
         * Keeps insertion order; a repeated key keeps its first position but takes the new value.
         */
        private Map<String, String> params = new LinkedHashMap<>();
        private String url;
        /** Host that a relative url or path hangs off, set by baseUrl or by a url before path. */
        private String baseUrl;
        /** request(), callback() and the like POST instead of GET once post() was called. */
        private boolean usePost = false;
        private OkHttpClient client;
        /**
         * Held weakly, so a pending request does not keep its owner alive.
         */
        private WeakReference<Object> ownerRef;

        /**
         * The last call this builder started; cancelCall cancels it.
         */
        Call call;

        private RequestBuilder(Object owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        public RequestBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder addParams(Map<String, String> param) {
            params.putAll(param);
            return this;
        }

        /** Same as {@link #addParam}. */
        public RequestBuilder param(String key, String value) {
            return addParam(key, value);
        }

        /** Same as {@link #addParams}. */
        public RequestBuilder params(Map<String, String> param) {
            return addParams(param);
        }

        /** Same as {@link #addParams}. */
        public RequestBuilder setParams(Map<String, String> param) {
            return addParams(param);
        }

        /** Same as {@link #addParams}. */
        public RequestBuilder withParams(Map<String, String> param) {
            return addParams(param);
        }

        /** Same as {@link #addParams}, for the common parameters. */
        public RequestBuilder commonParams(Map<String, String> param) {
            return addParams(param);
        }

        /** Same as {@link #setUrl}. */
        public RequestBuilder url(String url) {
            return setUrl(url);
        }

        /** The path below the host: a full url set before becomes the host it hangs off. */
        public RequestBuilder path(String path) {
            // A relative url set earlier is simply replaced, and a baseUrl set earlier stays in
            // place.
            if (url != null && url.startsWith("http")) {
                baseUrl = url;
            }
            return setUrl(path);
        }

        /** Same as {@link #path}. */
        public RequestBuilder setPath(String path) {
            return path(path);
        }

        /** The host that a relative url or path hangs off, instead of the ROOT_PATH prefix. */
        public RequestBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /** Makes request(), callback(), execute(callback) and enqueue(callback) POST. */
        public RequestBuilder post() {
            usePost = true;
            return this;
        }

        /** Sends the request: GET, or POST after post(). */
        public <T> RequestBuilder request(HttpCallback<T> callback) {
            return usePost ? post(callback) : get(callback);
        }

        /** Same as {@link #request}. */
        public <T> RequestBuilder callback(HttpCallback<T> callback) {
            return request(callback);
        }

        /** Same as {@link #request}. */
        public <T> RequestBuilder execute(HttpCallback<T> callback) {
            return request(callback);
        }

        /** Same as {@link #request}. */
        public <T> RequestBuilder enqueue(HttpCallback<T> callback) {
            return request(callback);
        }

        /** Same as {@link #post()}: the order endpoints that callers prepare take a POST. */
        public RequestBuilder prepare() {
            return post();
        }

        /**
         * Same as {@link #post()}: the authorized endpoints take a POST, and the signed-in user's
         * tel and device signature (ApiClient.buildParams) are what authorize it.
         */
        public RequestBuilder withToken() {
            return post();
        }

        /** Same as {@link #request}. */
        public <T> RequestBuilder load(HttpCallback<T> callback) {
            return request(callback);
        }

        /** Same as {@link #request}. */
        public <T> RequestBuilder requestData(HttpCallback<T> callback) {
            return request(callback);
        }

        /** Makes request(), callback(), execute(callback) and enqueue(callback) GET (the default). */
        public RequestBuilder get() {
            usePost = false;
            return this;
        }

        /** Same as {@link #enqueue(StringCallback)}. */
        public void request(StringCallback callback) {
            enqueue(callback);
        }

        /** Sends the request, GET or POST after post(); the body text goes to callback. */
        public void enqueue(StringCallback callback) {
            // String requests set call but are not added to activeCalls, so cancelByOwner does not
            // reach them, and a cancelled one still reports the network error through onFailed.
            if (usePost) {
                postAsync(callback);
            } else {
                getAsync(callback);
            }
        }

        /** Same as {@link #post(HttpCallback)}. */
        public <T> RequestBuilder doPost(HttpCallback<T> callback) {
            return post(callback);
        }

        /** Same as {@link #get}. */
        public <T> RequestBuilder loadWithCache(HttpCallback<T> callback) {
            return get(callback);
        }

        /** The url joined to the base url when it is relative and a base url was set. */
        private String requestUrl() {
            // Joins base and url with exactly one slash, trimming trailing slashes from the base
            // and leading slashes from the url: base "a//" and url "/b" give "a/b". With no base,
            // or with a full url, the url is returned unchanged.
            if (baseUrl == null || url == null || url.startsWith("http")) {
                return url;
            }
            return baseUrl.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
        }

        /** 指定一个 client 专门用来执行本请求 */
        public RequestBuilder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public <T> RequestBuilder get(HttpCallback<T> callback) {
            getCached(null, callback);
            return this;
        }

        /**
         * Sends a GET with params in the query string, applying cacheControl when it is not null.
         * Uses the shared OkHttp client unless setClient supplied another.
         */
        public <T> RequestBuilder getCached(CacheControl cacheControl, HttpCallback<T> callback) {
            Request request = OkHttpUtils.buildGetRequest(buildFullUrl(requestUrl(), newApi, params),
                              cacheControl);
            enqueueCall(OkHttpUtils.newCallWithClient(request, client), callback);
            return this;
        }

        /**
         * Blocks the calling thread until the GET finishes and returns the body text, or null on
         * failure. The call is neither stored nor registered, so it cannot be cancelled through
         * this builder.
         */
        public String execute() {
            Request request = OkHttpUtils.buildGetRequest(buildFullUrl(requestUrl(), newApi, params), null);
            return executeSync(OkHttpUtils.newCallWithClient(request, client));
        }

        public void getAsync(StringCallback callback) {
            Request request = OkHttpUtils.buildGetRequest(buildFullUrl(requestUrl(), newApi, params), null);
            call = OkHttpUtils.newCallWithClient(request, client);
            call.enqueue(callback);
        }

        /** Same as {@link #enableNewApi}: the url hangs off the server root ("api/lib/..."). */
        public RequestBuilder build() {
            return enableNewApi();
        }

        /** Same as {@link #enableNewApi}. */
        public RequestBuilder useApiHost() {
            return enableNewApi();
        }

        /** Same as {@link #enableNewApi}. */
        public RequestBuilder withDefaults() {
            return enableNewApi();
        }

        public RequestBuilder enableNewApi() {
          newApi = true;
          return this;
        }

        /**
         * Unlike get, params go in a form body and the url gets no query string. Entries with a
         * null key or value are left out rather than sent empty.
         */
        public <T> RequestBuilder post(HttpCallback<T> callback) {
            String requestUrl = buildUrlWithPrefix(requestUrl(), newApi);

            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                builder.add(entry.getKey().trim(), entry.getValue().trim());
            }

            Request request = OkHttpUtils.buildPostRequest(requestUrl, builder.build());
            enqueueCall(OkHttpUtils.newCallWithClient(request, client), callback);
            return this;
        }

        public void postAsync(StringCallback callback) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                builder.add(entry.getKey().trim(), entry.getValue().trim());
            }

            Request request = OkHttpUtils.buildPostRequest(buildUrlWithPrefix(requestUrl(), newApi), builder.build());
            call = OkHttpUtils.newCallWithClient(request, client);
            call.enqueue(callback);

        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Both callbacks below unregister the builder with cancelCall when the call ends, whatever
         * the outcome.
         */
        private <T> void enqueueCall(Call call, final HttpCallback<T> httpCallback) {
            this.call = call;
            call.enqueue(new GsonCallback<T>() {
                // Kept in a field so it can be set to null and released when the result is
                // dropped.
                private HttpCallback callback = httpCallback;

                @Override
                public void onSuccess(final T value) {
                    AsyncExecutor.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Runs on the main thread. An exception thrown by onSuccess is
                                // turned into onFailed with its message, or an empty string when
                                // the exception has none.
                                callback.onSuccess(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailed(e.getMessage() == null ? "" : e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call call, final IOException e) {
                    // A cancelled call, or one whose builder is no longer registered, reports
                    // nothing to the callback.
                    if (call.isCanceled() || !activeCalls.contains(RequestBuilder.this)) {
                        callback = null;
                    } else {
                        AsyncExecutor.postToMain(new Runnable() {

                            @Override
                            public void run() {
                                String message = e.getMessage();
                                // Only the two messages GsonCallback produces pass through. Any
                                // other, such as the URL message from HeaderInterceptor, is
                                // replaced with the network-error text.
                                if (!"Json转换失败".equals(message) && !"网络开小差了，请检查网络！".equals(message)) {
                                    message = "网络开小差了，请检查网络！";
                                }
                                callback.onFailed(message);
                            }
                        });
                    }
                    cancelCall(RequestBuilder.this);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (call.isCanceled() || !activeCalls.contains(RequestBuilder.this)) {
                        callback = null;
                    } else {
                        // The anonymous GsonCallback<T> sees only the type variable T, so the
                        // concrete type comes from the HttpCallback subclass.
                        responseType = callback.mType;
                        super.onResponse(call, response);
                    }
                    cancelCall(RequestBuilder.this);
                }
            });
            activeCalls.add(this);
        }

        /**
         * Returns null on cancellation, a non-2xx status, a missing body or an IOException.
         */
        private String executeSync(Call call) {
            String result = null;
            try {
                Response response = call.execute();
                if (!call.isCanceled() && response.isSuccessful() && response.body() != null) {
                    result = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /** A {@link HttpCallback} under the name some callers use. */
    public static abstract class Callback<T> extends HttpCallback<T> {
    }

    /** A {@link HttpCallback} under the name some callers use. */
    public static abstract class MyHttpListener<T> extends HttpCallback<T> {
    }

    /**
     * Subclasses must name a concrete type argument, as in new HttpCallback<Foo>() {}, and that
     * type becomes the JSON target. A raw subclass throws in the constructor.
     */
    public static abstract class HttpCallback<T> {
        Type mType;

        protected HttpCallback() {
            mType = TypeUtils.getSuperTypeArgument(getClass());
        }

        /**
         * Does nothing by default, so failures are silent unless this is overridden.
         */
        public void onFailed(String msg) {

        }

        /**
         * Called on the main thread; an exception it throws is routed to onFailed.
         */
        public abstract void onSuccess(T value) throws Exception;

    }
}
