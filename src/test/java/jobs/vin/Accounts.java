package jobs.vin;

import app.extensions.PrefUtil;

import com.privetor.application.Car300Application;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.StandInServer;

/** Signs a user in at the stand-in (code, then login) and keeps the name the app reads as signed in. */
public final class Accounts {
    private Accounts() {
    }

    public static void signIn(String tel) {
        try {
            post("util/verifycode/get", "tel=" + tel);
            post("util/user/login_by_code", "tel=" + tel + "&code=" + StandInServer.sentCode(tel));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        PrefUtil.putString(Car300Application.getInstance(), "username", tel);
    }

    /** An order of the signed-in tel made at the stand-in (a screen's earlier step), by its create path; its order_id. */
    public static String order(String tel, String path, String form) {
        try {
            String body = post(path, "tel=" + tel + "&" + form);
            // The whole body is replaced by the first capture. (?s) lets .* cross newlines, and
            // the greedy lead picks the last "order_id" pair. With no such pair the pattern fails
            // to match and the full body comes back unchanged.
            return body.replaceFirst("(?s).*\"order_id\":\"([^\"]*)\".*", "$1");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The order paid at the stand-in, as a pay screen would pay it once the provider takes the payment. */
    public static void pay(String tel, String orderId) {
        StandInServer.setPaid(orderId);
        try {
            post("api/inception/order_authorized/pay", "tel=" + tel + "&pay_type=2&order_id=" + orderId);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StandInServer.PROPERTY) + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what completes the request. An error status makes getInputStream
        // throw IOException, which the callers turn into a failure.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
