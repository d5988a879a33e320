/*
 * Helps the tests in three ways: signing a user into the app through DataLoader, making raw HTTP
 * calls to the server whose address the StandInServer.PROPERTY system property holds, and finding
 * shown TextViews by text. signIn changes the app's saved login. otherUser and ask only talk to
 * the server, so a second user can act without the app switching accounts. text and texts share
 * one depth-first walk, so text returns the first match in that walk.
 */
package jobs.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.data.DataLoader;
import com.ralrevel.toc.helper.LoginHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.StandInServer;

import static org.junit.Assert.assertTrue;

/** Helpers of the community and message tests: sign in through the app's own login calls, find texts on screen, ask the stand-in. */
public final class Community {
    private Community() {
    }

    /** Signs the user in as LoginActivity's task does: a code from the stand-in, login by code, the login info saved. */
    public static void signIn(String tel) {
        DataLoader loader = DataLoader.getInstance(RuntimeEnvironment.getApplication());
        // The code is requested first, so StandInServer.sentCode has one for this number on the
        // next line.
        loader.getVerificationCode(tel, false);
        DataLoader.Result result = loader.loginByCode(tel, StandInServer.sentCode(tel));
        // A failed login stops the test here with the server's message, rather than later on a
        // screen with no user.
        assertTrue("login " + tel + ": " + result.msg, result.success);
        LoginHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), String.valueOf(result.userId), result.zhuge_id, tel, result.common_id);
    }

    /** Signs a second user in at the stand-in only (another phone) and returns its token. */
    public static String otherUser(String tel) throws Exception {
        ask("util/verifycode/get", "tel", tel);
        String body = ask("util/user/login_by_code", "tel", tel, "code", StandInServer.sentCode(tel));
        // The token is read from data.token of the JSON answer. If data is missing, the chained
        // call throws NullPointerException rather than returning null.
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** A call to the stand-in as another client would make it; returns the answer's body. */
    public static String ask(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        // Params come as name and value pairs, and only the values are URL-encoded. For example,
        // "tel", "1", "brand", "3" gives ?tel=1&brand=3. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Every path goes under /api/v290/ of the address read from the system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StandInServer.PROPERTY) + "/api/v290/" + path + query).openConnection();
        // getInputStream throws IOException for an error status, so a failed call ends the test
        // instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Every shown TextView under root whose text contains the given text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /**
     * Returns the first match of the depth-first walk, or null when there is none.
     */
    public static TextView text(View root, String text) {
        List<TextView> found = texts(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View v, String text, List<TextView> found) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside a
        // hidden or gone parent is never found.
        if (v.getVisibility() != View.VISIBLE) return;
        // The match is contains, not equals: searching 奥迪 also finds 奥迪A4L.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) found.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }
}
