/*
 * Follows service links for the wash category in three cities, opened through AppUtils.openLink,
 * and checks which screen each one leads to. City 0 gives a shop list in
 * SupportSecondListActivity, where a tapped shop opens its web page. City 10 has a single shop and
 * goes straight to that shop's page. City 3 has none and only shows a toast. All three links are
 * opened from one NaviActivity, which is torn down in finally.
 */
package jobs.community;

import android.content.Intent;
import android.view.View;

import com.privetor.activity.NaviActivity;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.module.support.SupportSecondListActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTest {

    // A service link lists the service's shops; a tapped shop opens its page.
    @Test
    public void serviceLinkListsShopsAndOpensTheTappedOne() {
        ActivityController<NaviActivity> main = Robolectric.buildActivity(NaviActivity.class).setup().visible();
        try {
            NaviActivity navi = main.get();
            // The native prefix makes openLink start a native screen, which the assertion below
            // expects to be the shop list.
            AppUtils.openLink(AppUtils.NATIVE_PREFIX + "jinrong?category_name_en=wash&city_id=0", navi, "洗车", false);
            Intent[] next = new Intent[1];
            // The intent is read inside the wait and kept, because getNextStartedActivity hands
            // each one out only once.
            waitUntil("the shop list", () -> (next[0] = shadowOf(navi).getNextStartedActivity()) != null);
            assertEquals(SupportSecondListActivity.class.getName(), next[0].getComponent().getClassName());
            SupportSecondListActivity shops = start(SupportSecondListActivity.class, next[0]);
            View root = shops.getWindow().getDecorView();
            assertNotNull(text(root, "洗车"));
            View shop = text(root, "申城好车汇服务中心");
            while (!shop.hasOnClickListeners()) shop = (View) shop.getParent();
            shop.performClick();
            Intent page = nextStarted(shops);
            assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
            // The url must end with shop 502 and service=wash.
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/h5pages/shop/502?service=wash"));

            // One shop in the city opens its page at once; a city without any shows a notice.
            AppUtils.openLink(AppUtils.NATIVE_PREFIX + "jinrong?category_name_en=wash&city_id=10", navi, "洗车", false);
            // The next[0] slot is reused; the earlier intent was already taken, so this wait can
            // only see the one started by the new link.
            waitUntil("the only shop's page", () -> (next[0] = shadowOf(navi).getNextStartedActivity()) != null);
            assertEquals(SimpleWebViewActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(next[0].getStringExtra("url").endsWith("/h5pages/shop/501?service=wash"));
            AppUtils.openLink(AppUtils.NATIVE_PREFIX + "jinrong?category_name_en=wash&city_id=3", navi, "洗车", false);
            waitUntil("the notice", () -> "尚未有对接的商家".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            main.pause().stop().destroy();
        }
    }
}
