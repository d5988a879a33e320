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

    private static void post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StandInServer.PROPERTY) + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }
}
