/*
 * Opens CarDetailActivity by id, either directly through the "id" extra or from a routed
 * car_detail link. It checks the page text, or the toast shown for a car that is no longer listed.
 */
package jobs.cars;

import android.content.Intent;

import com.privetor.activity.CarDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.route.UrlRouter;
import jobs.community.Community;
import jobs.start.RoutesTest;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class CarDetailTest extends AppTest {

    private static CarDetailActivity open(String id) {
        return start(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", id));
    }

    @Test
    public void detailShowsTheCar() {
        CarDetailActivity detail = open("1001");
        waitUntil("the detail", () -> !Community.texts(detail.getWindow().getDecorView(), "奥迪A4L").isEmpty());
        // The price must appear in exactly one view, written with one decimal.
        assertEquals(1, Community.texts(detail.getWindow().getDecorView(), "21.8万").size());
    }

    /** A link's car (route car_detail) opens with its id. */
    @Test
    public void aRoutedCarShowsTheCar() {
        // The id 1005 comes from the link's query, so this car differs from the one opened
        // directly.
        CarDetailActivity detail = start(CarDetailActivity.class, RoutesTest.open(UrlRouter.NATIVE_PREFIX + "car_detail?id=1005"));
        waitUntil("the detail", () -> !Community.texts(detail.getWindow().getDecorView(), "宝马3系").isEmpty());
    }

    @Test
    public void aCarNoLongerListedSaysSo() {
        // An id that matches no car gives this toast instead of a detail page.
        open("999999");
        waitUntil("the answer", () -> "车源不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
    }
}
