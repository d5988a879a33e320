package jobs.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.caltevio.activity.CordovaWebViewActivity;
import com.privetor.activity.LoginActivity;
import com.privetor.activity.MoreActivity;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.webview.AdWebviewActivity;
import com.ralrevel.toc.module.mine.MineActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTest {

    /** My orders lists the user's placed maintenance order on its first tab. */
    @Test
    public void myOrdersListsPlacedOrder() throws Exception {
        Community.signIn("13800000401");
        String answer = Community.ask("api/inception/order_authorized/mtnc_order_create", "tel", "13800000401", "vin", "LSVAB2BR5FN654321");
        // Pulls data.order_id out of the create reply; that id is the text the orders list is
        // later searched for.
        String orderId = new com.google.gson.JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("order_id").getAsString();
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.lin_order).performClick();
        // Under Robolectric the click only records an intent, so the next screen exists only once
        // start() is given that intent.
        Intent next = nextStarted(mine);
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        MyOrderActivity orders = start(MyOrderActivity.class, next);
        waitUntil("the order", () -> Community.text(orders.getWindow().getDecorView(), orderId) != null);
    }

    /** The in-app web page loads the URL its caller passes and opens native screens for the app's own links. */
    @Test
    public void webPageLoadsUrlAndRoutesAppLinks() {
        Community.signIn("13800000402");
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.ll_clear_user).performClick();
        // The clear-user row's intent carries the URL, so starting SimpleWebViewActivity with it
        // is what the next assertion checks.
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class, nextStarted(more));
        WebView web = page.findViewById(R.id.webview);
        // The base address is the system property StandInServer sets; only the part up to "sn=" is
        // fixed in the check, and the full URL is the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith(System.getProperty(StandInServer.PROPERTY) + "/h5pages/H5pages/cancelAccountPer?sn="));

        // Calling the client as the web view would when the page follows a che300 link; true means
        // the app handled the link and the web view will not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "che300://open/native/homepage"));
        assertEquals(NaviActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        // A plain intent with no URL extra: the page shows the network-error toast instead of
        // loading.
        start(SimpleWebViewActivity.class);
        assertEquals("网络开小差了，请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adPageLoadsItsUrl() {
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/ad?id=1";
        // Created only: on start the page is sent a script call, which a stand-in web view would report as the last load.
        AdWebviewActivity ad = Robolectric.buildActivity(AdWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdWebviewActivity.class).putExtra("url", url)).create().get();
        // With create() alone, the last load is still the intent's url extra.
        assertEquals(url, shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A welfare page gets the Cordova bridge, and its login window, for a signed-out user, opens the login screen, which answers the page when closed. */
    @Test
    public void cordovaPageGetsTheBridgeAndItsLoginWindowOpensLogin() {
        // This test never signs in and passes an empty tel, which is the signed-out case the login
        // window needs.
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/welfare?id=3&tel=&device_id=d3";
        CordovaWebViewActivity page = start(CordovaWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CordovaWebViewActivity.class).putExtra("url", url));
        WebView web = page.findViewById(com.caltevio.activity.R.id.cdvwv);
        // The page is loaded after a looper turn, so the looper runs until the shadow reports
        // exactly this url.
        waitUntil("the page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));

        // Cordova's bridge answers a "gap_init:" prompt with its bridge secret as a decimal
        // string. The same number must then prefix every "gap:" and "gap_poll:" call, or the
        // bridge refuses the call.
        String secret = prompt(web, url, "", "gap_init:0");
        assertTrue("bridge secret: " + secret, String.valueOf(secret).matches("-?\\d+"));
        // A "gap:" call is a JSON array of secret, service, action and callback id, with the
        // arguments in the message ("[]", none). The plugin's answer is queued under UserService1.
        prompt(web, url, "[]", "gap:[" + secret + ",\"UserService\",\"showLoginWindow\",\"UserService1\"]");
        // The plugin may open the login screen only after a looper turn, so this waits on the
        // application's started-activity list without consuming it.
        waitUntil("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = nextStarted(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // closed without signing in, the login window still answers the page
        shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null);
        // Runs anything the result handling posted, so its answer is queued before the poll.
        shadowOf(Looper.getMainLooper()).idle();
        // "gap_poll:" with the secret drains the bridge's queued messages. The callback id
        // appearing in them shows the plugin answered the page.
        String answer = String.valueOf(prompt(web, url, "", "gap_poll:" + secret));
        assertTrue(answer, answer.contains("UserService1"));

        // With no url extra, the screen shows a toast and finishes itself during start-up.
        CordovaWebViewActivity empty = start(CordovaWebViewActivity.class);
        assertEquals("URL为空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** What the page's prompt() gets back from the web view's chrome client. */
    private static String prompt(WebView web, String origin, String message, String defaultValue) {
        // A one-element array lets the lambda store the answer; it stays null if the client never
        // completes the result.
        String[] answer = {null};
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // The same call the web view makes when page script runs prompt(message, defaultValue);
        // whatever the client confirms reaches the receiver above.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, origin, message, defaultValue, result);
        return answer[0];
    }
}
