/*
 * Covers the request builder and its callbacks, plus one blocking DataLoader request. A GET with
 * the common parameters and a city parameter must hand the parsed district list to onSuccess.
 * Three calls then run together. An unknown path ends in onFailed with the app's generic network
 * message, a call cancelled by its owner reaches neither callback, and an exception thrown from
 * onSuccess comes back through onFailed with its message.
 */
package jobs.utils;

import com.google.gson.JsonObject;
import com.privetor.application.Car300Application;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.net.HttpClient;
import app.network.ApiClient;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The request builder, its callbacks and the legacy DataLoader requests, against the stand-in.
public class HttpClientTest extends AppTest {

    /** What a callback was handed: "ok:" + the answer, or "failed:" + the message. */
    private static HttpClient.HttpCallback<JsonObject> recorder(List<String> into) {
        // Each outcome is recorded as a prefixed string, so the assertions can check both which
        // callback ran and what it was given.
        return new HttpClient.HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject value) {
                into.add("ok:" + value);
            }

            @Override
            public void onFailed(String msg) {
                into.add("failed:" + msg);
            }
        };
    }

    @Test
    public void getWithCommonParamsHandsTheParsedAnswerToTheCallback() {
        List<String> got = new ArrayList<>();
        HttpClient.fromContext(Car300Application.getInstance())
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("city", "11")
                .url("util/city/district_list")
                .get(recorder(got));
        // Callbacks arrive asynchronously, so the test waits until one has been recorded.
        waitUntil("the districts", () -> !got.isEmpty());
        assertTrue(got.get(0), got.get(0).startsWith("ok:") && got.get(0).contains("无锡新区"));
    }

    @Test
    public void failedCancelledAndThrowingCallsReachTheCallerAsTheAppExpects() {
        List<String> missing = new ArrayList<>();
        HttpClient.fromContext(Car300Application.getInstance()).url("util/no_such_path").get(recorder(missing));

        List<String> cancelled = new ArrayList<>();
        Object owner = new Object();
        HttpClient.with(owner).url("util/city/district_list").get(recorder(cancelled));
        // Cancelling by owner right after the call is made must keep both of its callbacks from
        // running.
        HttpClient.cancelByOwner(owner);

        List<String> thrown = new ArrayList<>();
        HttpClient.fromContext(Car300Application.getInstance()).url("util/city/district_list")
                .get(new HttpClient.HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject value) {
                        // This message, not a network error, is what onFailed is expected to
                        // receive.
                        throw new IllegalStateException("no list");
                    }

                    @Override
                    public void onFailed(String msg) {
                        thrown.add(msg);
                    }
                });

        waitUntil("both answers", () -> !missing.isEmpty() && !thrown.isEmpty());
        assertEquals("failed:网络开小差了，请检查网络！", missing.get(0));
        assertEquals("no list", thrown.get(0));
        // Checked only after the other two answers have arrived, which gives the cancelled call
        // the same time to respond.
        assertTrue(cancelled.toString(), cancelled.isEmpty());
    }

    @Test
    public void legacyBlockingRequestParsesTheCityList() {
        // getTestCity returns the parsed result directly, so no waiting is needed.
        RestResult cities = DataLoader.getInstance(Car300Application.getInstance()).getTestCity();
        assertTrue(cities.getMessage(), cities.isSuccess());
        assertFalse(((List<?>) cities.getData()).isEmpty());
    }
}
