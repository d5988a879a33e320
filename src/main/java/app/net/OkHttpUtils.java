/*
 * Holds the one shared OkHttp client and static helpers that build GET and POST requests, calls
 * and multipart form bodies. The client has 20-second connect, read and write timeouts, retries on
 * connection failure and runs HeaderInterceptor on every call.
 */
package app.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络访问工具类
 */
public class OkHttpUtils {

    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(new HeaderInterceptor())
            .build();

    /**
     * Throws, so even a reflective instantiation fails.
     */
    private OkHttpUtils() {
        throw new AssertionError();
    }


    /**
     * converts a map of strings into multipart request body
     *
     * @param params 参数
     * @return Multipart body
     */
    public static MultipartBody.Builder toMultipart(Map<String, String> params) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        return multipartBuilder;
    }


    public static Call newCall(Request request) {
        return newCallWithClient(request, null);
    }

    /**
     * A null client means the shared one. A caller-supplied client has HeaderInterceptor only if
     * it was made from newClientBuilder.
     */
    public static Call newCallWithClient(Request request, OkHttpClient client) {
        if (client == null) {
            client = OkHttpUtils.client;
        }
        return client.newCall(request);
    }


    public static OkHttpClient getClient() {
        return client;
    }


    public static Request buildGetRequest(String url, CacheControl cacheControl) {
        return buildRequest(url, null, cacheControl);
    }

    public static Request buildPostRequest(String url, RequestBody requestBody) {
        return buildRequest(url, requestBody, null);
    }

    /**
     * A request with no body stays a GET, the builder's default; a body makes it a POST.
     * cacheControl is set only when given.
     */
    private static Request buildRequest(String url, RequestBody postBody, CacheControl cacheControl) {
        Request.Builder builder = new Request.Builder().url(url);
        if (postBody != null) {
            builder = builder.post(postBody);
        }
        if (cacheControl != null) {
            builder = builder.cacheControl(cacheControl);
        }
        return builder.build();
    }

    /**
     * The builder starts from the shared client's settings, interceptor included, so a client
     * built from it behaves the same apart from what is changed.
     */
    public static OkHttpClient.Builder newClientBuilder() {
        return client.newBuilder();
    }



    /**
     * Form-encodes str as UTF-8, so a space becomes "+". On an encoding error it returns str
     * unchanged.
     */
    public static String urlEncode(String str) {
        String result = "";
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = str;
        }
        return result;
    }
}
