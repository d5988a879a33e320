/*
 * Delivers a response body as text to onSuccess on the main thread. A transport failure, a non-2xx
 * status or an unreadable body sends the network-error message to onFailed, also on the main
 * thread. By default, onFailed only logs the message.
 */
package app.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback implements Callback {


    private void postError(final String msg) {
        AsyncExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from onFailed are swallowed here, while those from onSuccess are
                    // printed.
                    onFailed(msg);
                } catch (Exception e) {

                }
            }
        });

    }

    public void onFailed(String msg) {
        Log.w("StringCallBack", "onFailure: " + msg);
    }


    @Override
    public void onFailure(Call call, final IOException e) {
        e.printStackTrace();
        postError("网络开小差了，请检查网络！");

    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {

            ResponseBody responseBody = response.body();

            try {
                // The body is read on the OkHttp thread before posting, so onSuccess receives a
                // finished string.
                final String s = responseBody == null ? "" : responseBody.string();
                AsyncExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onSuccess(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                postError("网络开小差了，请检查网络！");
            }
        } else {
            Log.w("StringCallBack", "onFailure: " + response.message());
            // Closes the unread body so the connection is released.
            response.close();
            postError("网络开小差了，请检查网络！");

        }

    }

    public abstract void onSuccess(String response);

}
