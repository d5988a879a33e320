/*
 * Checks the JavaScript bridges that SimpleWebViewActivity registers on its WebView. Each bridge
 * is fetched by name from the WebView shadow and called directly from Java instead of from page
 * script. The base bridge must expose the signed-in user, retitle the page, store and return cache
 * values, start a new web page and finish the screen. Its makingCall must reveal a call icon that
 * dials the given number. The report bridge's sell action must open the sell page with the car's
 * model id. Pages come from StandInServer at the address in its system property.
 */
package jobs.web;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.activity.webview.CarWebJsBridge;
import com.privetor.data.SellCarInfo;
import com.ralrevel.toc.module.webview.JsBridge;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;
import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JsBridgeTest extends AppTest {

    /** What a page asks of the app through its bridge: the user, a title, a cache, a new page and closing. */
    @Test
    public void pageTalksToTheAppThroughItsBridge() {
        Community.signIn("13800000601");
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/H5pages/report";
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class).putExtra("url", url));
        WebView web = page.findViewById(R.id.webview);
        // The lookup by the name baseJavascript returns null if no interface is registered under
        // it, and the first call below would then throw a NullPointerException.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("baseJavascript");

        // The user JSON must hold the phone used to sign in; the whole JSON serves as the failure
        // message.
        assertTrue(bridge.getUserinfo(), bridge.getUserinfo().contains("\"tel\":\"13800000601\""));

        bridge.changeTitle("车况报告");
        // Idling the main looper applies any UI work that changeTitle posted before the view tree
        // is searched for the title.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(Community.text(page.getWindow().getDecorView(), "车况报告"));

        // An unused key reads as null, so the value read afterwards can only come from saveCache.
        assertNull(bridge.getCache("draft"));
        bridge.saveCache("draft", "{\"vin\":\"LSVAB2BR5FN123456\"}");
        assertEquals("{\"vin\":\"LSVAB2BR5FN123456\"}", bridge.getCache("draft"));

        // The query flag must pass through untouched: the started intent's url has to equal the
        // full string.
        bridge.openNew(url + "?hiddenTitleBar=true");
        Intent next = nextStarted(page);
        assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url + "?hiddenTitleBar=true", next.getStringExtra("url"));

        bridge.close();
        assertTrue(page.isFinishing());
    }

    /** A page's call button (makingCall with its tracking event) dials the number it names. */
    @Test
    public void callButtonOfAPageDialsItsNumber() {
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/H5pages/dealer?id=7";
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class).putExtra("url", url));
        JsBridge bridge = (JsBridge) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("baseJavascript");
        // The JSON gives the number to dial plus an event, a key and a value for tracking; only
        // the number is checked afterwards.
        bridge.makingCall("{\"number\":\"02588886666\",\"event\":\"商家电话\",\"key\":\"来源\",\"value\":\"商家页\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View call = page.findViewById(R.id.icon2);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // the intent's data must be the tel: URI of that number.
        Intent dial = nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02588886666", dial.getDataString());
    }

    /** 我要卖车 on a car report whose data names no city opens the sell page with the report's car. */
    @Test
    public void sellButtonOfAReportWithoutACityOpensTheSellPage() {
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/H5pages/report";
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class).putExtra("url", url));
        CarWebJsBridge bridge = (CarWebJsBridge) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("hisReportJavascript");
        // The car JSON has no city field. modelID arrives as the string 321 and must reach
        // SellCarInfo as the int 321.
        bridge.gotoAction("我要卖车", "{\"brandID\":\"3\",\"brandName\":\"本田\",\"seriesID\":\"32\",\"seriesName\":\"思域\",\"modelID\":\"321\",\"modelName\":\"2019款 220TURBO CVT劲动版\",\"registerDate\":\"2019-06\",\"miles\":\"3.5\"}");
        Intent sell = nextStarted(page);
        assertEquals(SellCarActivity.class.getName(), sell.getComponent().getClassName());
        assertEquals(321, ((SellCarInfo) sell.getSerializableExtra("sellCarInfo")).getModelId());
    }
}
