/*
 * Binds a car to a signed-in user through the server, then opens the use-car tab of NaviActivity.
 * It checks the car's name, the valuation line and the plate, and that a car service opens its web
 * page with the user's phone in the url. The home screen's app check must end before the tab is
 * tapped, and the activity is torn down in finally.
 */
package jobs.community;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.helper.AppCheckManager;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UseCarTest extends AppTest {

    // The use-car page shows the signed-in user's bound car with its valuation and plate; its car service opens the service page with the user's phone.
    @Test
    public void boundCarAndItsServiceAreShown() throws Exception {
        signIn("13900001910");
        // The car is bound before the activity is built, so the tab's first load already sees it;
        // model 311 is expected to show as 雅阁.
        Community.ask("util/user_authorized/edit_mycar", "tel", "13900001910", "model_id", "311", "reg_date", "2020-06",
                "mile", "3", "city_id", "10", "car_number", "苏A12345");
        ActivityController<NaviActivity> main = Robolectric.buildActivity(NaviActivity.class).setup().visible();
        try {
            NaviActivity navi = main.get();
            waitUntil("the home answer that ends app check", () -> !AppCheckManager.INSTANCE.getAppCheckEnabled());
            navi.findViewById(R.id.rl_foot_find).performClick();
            View root = navi.getWindow().getDecorView();
            waitUntil("the bound car", () -> text(root, "雅阁") != null);
            assertNotNull(text(root, "您的车辆目前估值"));
            // The plate is stored as 苏A12345, but tv_plate_right is expected to show only what
            // follows the first character.
            assertEquals("A12345", ((TextView) root.findViewById(R.id.tv_plate_right)).getText().toString());

            // Tapping the tab again refreshes the page (the pager of services is sized once it holds its pages).
            navi.findViewById(R.id.rl_foot_find).performClick();
            waitUntil("the car service", () -> text(root, "违章查询") != null);
            View service = text(root, "违章查询");
            while (!service.hasOnClickListeners()) service = (View) service.getParent();
            service.performClick();
            Intent[] page = new Intent[1];
            waitUntil("the service page", () -> (page[0] = shadowOf(navi).getNextStartedActivity()) != null);
            assertEquals(SimpleWebViewActivity.class.getName(), page[0].getComponent().getClassName());
            String url = page[0].getStringExtra("url");
            // The service url must end with the signed-in user's phone as tel.
            assertTrue(url, url.endsWith("/h5pages/illegal_query?tel=13900001910"));
        } finally {
            main.pause().stop().destroy();
        }
    }
}
