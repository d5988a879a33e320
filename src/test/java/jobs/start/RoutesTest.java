/*
 * Robolectric tests of the in-app router: each link opened through Router.from(context).open is
 * judged by the intent it starts, that intent's component and its extras. Most tests go through
 * open, which builds a web page screen and opens the link from it. open returns the started
 * intent, or fails when nothing started. Native routes, plain web links, other schemes, class-name
 * routes, the city picker started for a result and login-gated routes each get a test. UrlRouter
 * and NeedLoginRouteChecker are also called directly to check how links are classified.
 */
package jobs.start;

import android.app.Application;
import android.content.Intent;

import com.privetor.activity.webview.CalculatorOrLowestPriceActivity;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.OilPriceActivity;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.module.keepValue.KeepValueActivity;
import com.ralrevel.toc.module.sellcar.SellCarFragment;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.route.RequestCodes;
import app.route.RouteExtKt;
import app.route.Router;
import app.route.UrlRouter;
import com.ralrevel.toc.module.temp.NeedLoginRouteChecker;
import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Native routes, web links, legacy links, class-name route, H5 city picker, login-gated routes.
public class RoutesTest extends AppTest {

    /** A web page opens the link (JsBridge.jumpWithRoute does Router.from(page).open(link)). */
    public static Intent open(String link) {
        // Each call builds a fresh web page screen, so the intent read back is the one this link
        // started.
        SimpleWebViewActivity page = page();
        Router.from(page).open(link);
        Intent next = shadowOf(page).getNextStartedActivity();
        // The failure message names the link when the router started nothing.
        if (next == null) throw new AssertionError("nothing opened " + link);
        return next;
    }

    private static SimpleWebViewActivity page() {
        // The page loads a URL on StandInServer, whose base address comes from a system property.
        return start(SimpleWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra("url", System.getProperty(backend.StandInServer.PROPERTY) + "/h5pages/sell"));
    }

    @Test
    public void nativeRoutesOpenTheirScreens() {
        assertEquals(KeepValueActivity.class.getName(),
                open(UrlRouter.NATIVE_PREFIX + "query_residual_rate").getComponent().getClassName());

        // The route's topic_uuid query parameter arrives as the extra uuid.
        Intent topic = open(UrlRouter.NATIVE_PREFIX + "topic_detail?topic_uuid=t-42");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t-42", topic.getStringExtra("uuid"));

        // free_eval starts the main screen with the assess tab's tag as the fragment extra.
        Intent assess = open(UrlRouter.NATIVE_PREFIX + "free_eval");
        assertEquals(NaviActivity.class.getName(), assess.getComponent().getClassName());
        assertEquals("QuickAssessFragment", assess.getStringExtra("fragment"));

        // inside the main screen a tab route switches the tab in place
        NaviActivity navi = start(NaviActivity.class);
        // Opened from the main screen itself, sale_car switches to the sell tab in place and
        // starts no activity, as the null next intent shows.
        Router.from(navi).open(UrlRouter.NATIVE_PREFIX + "sale_car");
        waitUntil("the sell tab", () -> "SellCarFragmentA".equals(navi.getCurrentFragmentTag()));
        assertTrue(navi.getSupportFragmentManager().findFragmentByTag("SellCarFragmentA") instanceof SellCarFragment);
        assertNull(shadowOf(navi).getNextStartedActivity());
    }

    @Test
    public void webLinksOpenInTheAppAndOtherSchemesGoToTheSystem() {
        // An https link opens the in-app web screen with the link unchanged in the url extra.
        Intent web = open("https://m.example.com/page?id=1");
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.example.com/page?id=1", web.getStringExtra("url"));
        assertTrue(UrlRouter.isWebUrl(UrlRouter.WEBV_PREFIX + "x"));
        // isWebUrl is true for the web prefix and for a known native route such as credit_store,
        // and false for an unknown native route.
        assertTrue(UrlRouter.isWebUrl(UrlRouter.NATIVE_PREFIX + "credit_store"));
        assertFalse(UrlRouter.isWebUrl(UrlRouter.NATIVE_PREFIX + "no_such_page"));

        // A tel link goes to the system as an ACTION_VIEW intent with the link as its data.
        Intent tel = open("tel:4005550100");
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:4005550100", tel.getDataString());
    }

    @Test
    public void legacyLinksOpenTheirPages() {
        Intent calculator = open(UrlRouter.NATIVE_PREFIX + "calculator");
        assertEquals(CalculatorOrLowestPriceActivity.class.getName(), calculator.getComponent().getClassName());
        // The calculator screen gets a url extra that ends in the route's page name.
        assertTrue(calculator.getStringExtra("url").endsWith("/calculator"));

        SimpleWebViewActivity app = page();
        Router.from(app).open(UrlRouter.NATIVE_PREFIX + "car_detail/1001");
        Intent[] next = new Intent[1];
        // The car page starts only after a wait, unlike the routes above. The intent is therefore
        // polled, and kept in the array when it appears, since getNextStartedActivity pops it.
        waitUntil("the car page", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CarDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1001", next[0].getStringExtra("id"));

        // The second car id ends in an intent whose toast extra carries the removed-car notice,
        // instead of the car page.
        Router.from(app).open(UrlRouter.NATIVE_PREFIX + "car_detail/999999");
        waitUntil("the removed-car notice", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("车源已下架", next[0].getStringExtra("toast"));
    }

    @Test
    public void classNameRouteStartsTheNamedScreen() {
        // common_router names the activity class in its Android parameter; the other query
        // parameters become string extras.
        Intent next = open(UrlRouter.NATIVE_PREFIX + "common_router?Android=" + OilPriceActivity.class.getName() + "&prov=江苏");
        assertEquals(OilPriceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("江苏", next.getStringExtra("prov"));
    }

    @Test
    public void webPageCityPickerOpensForAResult() {
        SimpleWebViewActivity page = page();
        // The city selector starts the city list for a result with the shared CITY_REQUEST_CODE.
        // Its selected_all=true becomes the boolean extra getAll.
        Router.from(page).open(UrlRouter.NATIVE_PREFIX + "city_selector?selected_all=true");
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(GetAllCityActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(RequestCodes.CITY_REQUEST_CODE, picker.requestCode);
        assertTrue(picker.intent.getBooleanExtra("getAll", false));
    }

    @Test
    public void loginGatedRouteAsksForLoginFirst() {
        String link = UrlRouter.NATIVE_PREFIX + "credit_store?need_login=true";
        // The need_login flag is read from the link's query; the same route without it is not
        // gated.
        assertTrue(NeedLoginRouteChecker.hasNeedLoginFlag(link));
        assertFalse(NeedLoginRouteChecker.hasNeedLoginFlag(UrlRouter.NATIVE_PREFIX + "credit_store"));

        Application app = RuntimeEnvironment.getApplication();
        // Signed out, the gated route starts a screen whose class name contains Login, in place of
        // the point shop.
        RouteExtKt.goLoginCheckedWith(Router.from(app).build(link), true, null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertFalse(PointShopActivity.class.getName().equals(login.getComponent().getClassName()));
        assertTrue(login.getComponent().getClassName().contains("Login"));

        // After sign-in, the same call opens the point shop and still passes need_login as a
        // boolean extra.
        Accounts.signIn("13800000071");
        RouteExtKt.goLoginCheckedWith(Router.from(app).build(link), true, null);
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(PointShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("need_login", false));
    }
}
