/*
 * Drives two fuel flows through the running app under Robolectric. In the first, a signed-in user
 * picks a nearby station on the use-car page and lands on that station's refuel web page. In the
 * second, an order detail the server refuses ends with a toast and no spinner. The first test
 * places a location on LocationClient before the home screen is built, and the @After method
 * clears it again. Every step that depends on a reply is gated by a labelled waitUntil. The
 * activity controller is torn down in finally, so a failing assertion still pauses, stops and
 * destroys the screen.
 */
package jobs.community;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.ralrevel.toc.helper.AppCheckManager;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.module.xiaoju_oil.XiaoJuOrderDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FuelTest extends AppTest {

    /**
     * Runs after every test, pass or fail, so the location set through the static LocationClient
     * call does not carry over into tests that run later in the same process.
     */
    @After
    public void noFix() {
        LocationClient.setLocation(null);
    }

    // The use-car page lists the stations near the user's fix; a signed-in user taps one, and without location permission it goes on from the location prompts and opens that station's refuel page for the chosen oil.
    @Test
    public void tappingAStationOpensItsRefuelPage() {
        // Set before NaviActivity is built, so the page started below finds a location already
        // there, with the address's province, city and district carried along with the
        // coordinates.
        BDLocation fix = new BDLocation();
        fix.setLatitude(32.06);
        fix.setLongitude(118.79);
        fix.setAddr(new Address("江苏省", "南京市", "鼓楼区", "320106"));
        LocationClient.setLocation(fix);
        signIn("13900001911");
        ActivityController<NaviActivity> main = Robolectric.buildActivity(NaviActivity.class).setup().visible();
        try {
            NaviActivity navi = main.get();
            // The tab is tapped only once AppCheckManager's flag has turned off, which the label
            // ties to the home answer.
            waitUntil("the home answer that ends app check", () -> !AppCheckManager.INSTANCE.getAppCheckEnabled());
            navi.findViewById(R.id.rl_foot_find).performClick();
            View root = navi.getWindow().getDecorView();
            // One-element arrays let the lambda store the view it found, and let the test read it
            // after the wait, since a lambda cannot assign a local variable.
            RefreshLayout[] list = new RefreshLayout[1];
            waitUntil("the stations", () -> (list[0] = navi.findViewById(R.id.rl_user_car_list)) != null
                    && list[0].getAdapter() != null && !list[0].getAdapter().getItems().isEmpty());
            // The stations follow the page's header and the filter bar: scroll to the first.
            list[0].getListView().setSelection(2);
            waitUntil("the first station shown", () -> text(root, "加油站") != null);
            TextView name = text(root, "加油站");
            View row = name;
            while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            row.performClick();
            // Two prompts are dismissed in turn with cancel, and each call first waits for a
            // showing dialog.
            skipLocationPrompt();
            skipLocationPrompt();
            Intent[] page = new Intent[1];
            // getNextStartedActivity hands an intent out only once, so it is read inside the wait
            // and kept in the array for the assertions.
            waitUntil("the refuel page", () -> (page[0] = shadowOf(navi).getNextStartedActivity()) != null);
            assertEquals(SimpleWebViewActivity.class.getName(), page[0].getComponent().getClassName());
            String url = page[0].getStringExtra("url");
            // Only the "s" prefix of the store id is checked, while item=92 must close the url.
            assertTrue(url, url.contains("/h5pages/oil?store=s") && url.endsWith("&item=92"));
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static void skipLocationPrompt() {
        // isShowing is checked as well as non-null because getLatestDialog still returns the last
        // dialog after it is dismissed; without it, the second call would click the first prompt,
        // which is already closed.
        waitUntil("the location prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.cancel).performClick();
    }

    // An oil order's detail the server refuses shows the refusal and leaves no loading spinner on screen.
    @Test
    public void refusedOilOrderDetailLeavesNoSpinner() {
        signIn("13900001919");
        // The order id travels in the activity's own extra key.
        XiaoJuOrderDetailActivity detail = start(XiaoJuOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XiaoJuOrderDetailActivity.class)
                        .putExtra(XiaoJuOrderDetailActivity.EXTRA_ORDER_ID, "XJ-1"));
        waitUntil("the refusal", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // isShown is false when the view or any ancestor is not visible, so a spinner hidden at
        // any level passes.
        assertFalse(detail.findViewById(R.id.textView1).isShown());
    }
}
