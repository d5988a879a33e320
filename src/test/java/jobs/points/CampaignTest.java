/*
 * Tests the coupon campaign page. ReceiveCouponActivity is created with a success_url, and its
 * WebView must have loaded that URL by the end of create. The getCouponJS JavaScript interface is
 * then called directly by reflection, as the page script would call it. That call must start
 * ReceiveCouponSuccessActivity with the phone number added to the URL, and it must add the
 * campaign coupon to the user's unused coupons on the server.
 */
package jobs.points;

import android.content.Intent;
import android.webkit.WebView;

import com.caltevio.activity.webview.ReceiveCouponActivity;
import com.caltevio.activity.webview.ReceiveCouponSuccessActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import backend.StandInServer;
import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampaignTest extends AppTest {

    /** The campaign page's "receive" call (its JS bridge) adds the coupon and opens the success page. */
    @Test
    public void receiveCampaignCoupon() throws Exception {
        Community.signIn("13800000501");
        String base = System.getProperty(StandInServer.PROPERTY);
        // Only create runs at first, so the URL loaded during creation can be checked before the
        // rest of the lifecycle.
        ActivityController<ReceiveCouponActivity> controller = Robolectric.buildActivity(ReceiveCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiveCouponActivity.class).putExtra("success_url", base + "/coupons/campaign?id=7")).create();
        ReceiveCouponActivity page = controller.get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(base + "/coupons/campaign?id=7", shadowOf(web).getLastLoadedUrl());
        controller.start().resume().visible();

        Object bridge = shadowOf(web).getJavascriptInterface("getCouponJS");
        // setAccessible lets invoke work even if the bridge's class is not public.
        Method login = bridge.getClass().getMethod("login", String.class, String.class);
        login.setAccessible(true);
        login.invoke(bridge, base + "/coupons/success?id=7", "a7");
        // The coupon call answers asynchronously and the success screen starts only after it, so
        // the test waits for a started intent before taking it.
        waitUntil("the coupon", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent success = nextStarted(page);
        assertEquals(ReceiveCouponSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success URL gains a tel parameter with the signed-in number.
        assertEquals(base + "/coupons/success?id=7&tel=13800000501", success.getStringExtra("success_url"));
        assertTrue(Community.ask("util/User_authorized/coupon_list", "tel", "13800000501", "status", "1").contains("活动红包立减3元"));
    }
}
