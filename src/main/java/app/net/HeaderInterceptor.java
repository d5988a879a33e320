/*
 * Adds the app's User-Agent header to every request passing through the chain, and hands two
 * response headers to PushMessageHandler before returning the response.
 */
package app.net;

import com.ralrevel.toc.application.AppIdentity;
import com.ralrevel.toc.helper.PushMessageHandler;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

	private Response proceedOrNull(Chain chain, Request request) {
		Response response = null;
		try {
			response = chain.proceed(request);
		} catch (Exception e) {
			//忽略异常，因为对于具体的response，仍然在外部处理
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request headerRequest = request.newBuilder().addHeader("User-Agent", AppIdentity.userAgent()).build();
		// A failed proceed is swallowed and rethrown as an IOException whose message is only the
		// request URL, so callers never see the original cause.
		Response response = proceedOrNull(chain, headerRequest);
		if (response == null) {
			throw new IOException(headerRequest.url().toString());
		}
		PushMessageHandler.handleMessage(response.header("Che300-Code"), response.header("Che300-Msg"));
		
		
		return response;

	}
}
