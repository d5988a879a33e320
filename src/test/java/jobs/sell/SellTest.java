/*
 * Robolectric tests of the sell-car flow: the prefilled sell form, its phone-code check, the
 * success page and the sell history. Each test builds activities with the AppTest helpers start,
 * waitUntil and nextStarted. The app talks to StandInServer, and the test also reads that server
 * directly to get the code it sent and the requests it stored. The private helpers at the end
 * delay taps past the submit button's throttle, fetch a tel's stored requests over HTTP and read a
 * view's text.
 */
package jobs.sell;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.activity.SellCarHistoryActivity;
import com.privetor.activity.webview.SellCarSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SellTest extends AppTest {
    /**
     * The tel keys both the code StandInServer sent and the requests it keeps. Each test here uses
     * a tel of its own, so this test's code and requests stay apart from the others'.
     */
    private static final String TEL = "13800000031";

    /** The sell form (opened prefilled, as the valuation report opens it) posts the request; it shows in the sell history and can be cancelled there. */
    @Test
    public void sellRequestShowsInHistoryAndCancels() {
        // The extras are those the valuation report passes. The form shows brand and series joined
        // by a dash, and the city by its name, as the asserts below check.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SellCarActivity.class)
                .putExtra("brandId", 5).putExtra("brandName", "丰田").putExtra("seriesId", 51).putExtra("seriesName", "卡罗拉")
                .putExtra("regYear", 2019).putExtra("cityId", 10).putExtra("cityName", "南京").putExtra("provId", 6);
        SellCarActivity sell = start(SellCarActivity.class, i);
        // The city label and the channel grid fill in after the activity starts. The test waits
        // for both, with at least one channel, before any tap.
        waitUntil("city and channels", () -> "南京".equals(text(sell, R.id.tv_sell_city))
                && ((GridView) sell.findViewById(R.id.ng_channel)).getAdapter().getCount() > 0);
        assertEquals("丰田-卡罗拉", text(sell, R.id.tv_sell_car));

        // The first submit, with the tel still empty, must be refused with a toast.
        tap(sell.findViewById(R.id.sell_submit));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) sell.findViewById(R.id.et_tel)).setText(TEL);
        // Typing a tel reveals the code row, which holds the get-code button used next.
        assertEquals(View.VISIBLE, sell.findViewById(R.id.rl_code).getVisibility());
        sell.findViewById(R.id.tv_get_code).performClick();
        // The test polls until StandInServer has recorded a code for this tel.
        waitUntil("the code", () -> StandInServer.sentCode(TEL) != null);
        ((EditText) sell.findViewById(R.id.et_code)).setText("000000".equals(StandInServer.sentCode(TEL)) ? "111111" : "000000");
        ((android.widget.CheckBox) sell.findViewById(R.id.cb_agreement)).setChecked(true);
        // The code field now holds a value that surely differs from the sent one: if 000000 was
        // sent it holds 111111, otherwise 000000. The agreement box is ticked, so only the code is
        // wrong, and the refusal toast pins down the code check.
        tap(sell.findViewById(R.id.sell_submit));
        waitUntil("the wrong code refused", () -> ShadowToast.showedToast("请输入正确的验证码"));

        ((EditText) sell.findViewById(R.id.et_code)).setText(StandInServer.sentCode(TEL));
        // With the sent code in place, the submit is accepted and starts the success page.
        tap(sell.findViewById(R.id.sell_submit));
        // The one-element array lets the waitUntil lambda keep the intent it sees.
        // getNextStartedActivity pops the intent, so it must be captured on the poll that finds
        // it.
        Intent[] next = new Intent[1];
        waitUntil("the success page", () -> (next[0] = org.robolectric.Shadows.shadowOf(sell).getNextStartedActivity()) != null);
        assertEquals(SellCarSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        // The success URL carries the new request's id as a query parameter.
        assertTrue(next[0].getStringExtra("success_url").contains("sell_car_success?id="));

        // Signing in with the posting tel lets the history screen list this request.
        Accounts.signIn(TEL);
        // Once posted, the request is mailed on to the chosen channels with the car, city and tel.
        waitUntil("the mail", () -> mine(TEL).contains("帮卖需求：丰田-卡罗拉<br>地区：南京<br>联系方式：" + TEL));
        SellCarHistoryActivity history = start(SellCarHistoryActivity.class);
        ListView list = history.findViewById(R.id.sellcar_history_list);
        // Rows appear once the history has loaded. This tel posted only one request, so the first
        // row is that request.
        waitUntil("the history", () -> list.getAdapter() != null && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The history joins brand and series with a space, unlike the dash on the form.
        assertEquals("丰田 卡罗拉", ((TextView) row.findViewById(R.id.tv_sell_label)).getText().toString());
        // Cancel asks for confirmation in a dialog, and the label changes only after sure is
        // tapped. The wait therefore re-reads the first child of the list rather than the row
        // captured earlier.
        row.findViewById(R.id.tv_sell_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure).performClick();
        waitUntil("cancelled", () -> "已取消".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_sell_cancel)).getText().toString()));
    }

    /** From the sell tab: a signed-in user's "sell records" opens the history screen that lists them. */
    @Test
    public void sellTabOpensTheHistory() {
        Accounts.signIn("13800000032");
        // The main screen opens straight on the sell tab, chosen by its fragment tag.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.privetor.activity.NaviActivity.class).putExtra("fragment", "SellCarFragmentA");
        com.privetor.activity.NaviActivity a = start(com.privetor.activity.NaviActivity.class, i);
        // On the sell tab, the left title button is the sell-records entry, and for a signed-in
        // user it starts the history screen.
        a.findViewById(R.id.tv_left).performClick();
        Intent next = nextStarted(a);
        assertEquals(SellCarHistoryActivity.class.getName(), next.getComponent().getClassName());
        // The history is built from the very intent the tab started.
        SellCarHistoryActivity history = start(SellCarHistoryActivity.class, next);
        // This tel has posted nothing, so the history shows its empty-state text in tv_main.
        waitUntil("the empty history", () -> history.findViewById(R.id.tv_main) != null);
        assertEquals("您还没有卖车记录呦", ((TextView) history.findViewById(R.id.tv_main)).getText().toString());
    }

    /** On the success page the server's page can call the app: its "browse used cars" button opens the buy tab in the sell city. */
    @Test
    public void successPageLoadsAndLeadsToTheBuyTab() throws Exception {
        // The page URL is on StandInServer, whose base address comes from a system property.
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/sell_car_success?id=1";
        SellCarSuccessActivity page = start(SellCarSuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(), SellCarSuccessActivity.class)
                .putExtra("success_url", url).putExtra("city", "上海"));
        android.webkit.WebView web = page.findViewById(R.id.webview);
        // The page registers a JavaScript interface under the name sellSuccessJS. The test calls
        // that interface directly, as the page's script would, without running any script.
        Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("sellSuccessJS");
        // Here the bridge is known only as an Object, so its method is found by reflection.
        // setAccessible allows the call even when the bridge's class is not public.
        java.lang.reflect.Method click = bridge.getClass().getMethod("onButtonClick", String.class);
        click.setAccessible(true);
        // The browse-used-cars label starts the main screen with the car tab as showFragment.
        click.invoke(bridge, "淘二手车");
        Intent next = nextStarted(page);
        assertEquals(com.privetor.activity.NaviActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("carFragment", next.getStringExtra("showFragment"));
        // The done label finishes the success page.
        click.invoke(bridge, "完成");
        assertTrue(page.isFinishing());
    }

    /** The submit button takes one tap a second (a throttled listener): let that second pass, then tap. */
    private static void tap(View v) {
        // Advancing the main looper's clock by one second clears the throttle window left by the
        // previous tap, so this click is not dropped.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
    }

    /** The sell requests of a tel as the stand-in keeps them. */
    private static String mine(String tel) {
        // The test reads StandInServer's history endpoint directly, not through the app, so the
        // mail check sees what the server recorded.
        try (java.io.InputStream in = new java.net.URL(System.getProperty(StandInServer.PROPERTY) + "/sale_car_authorized/sale_car_history?tel=" + tel).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An IO failure becomes an AssertionError, an unchecked throw, so callers and their
            // lambdas need not handle IOException.
            throw new AssertionError(e);
        }
    }

    /**
     * A wrong id gives null here, and a non-text view fails the cast; either fails with an
     * exception rather than an assertion.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
