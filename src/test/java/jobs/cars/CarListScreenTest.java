/*
 * Checks that CarListActivity lists only the matching cars, opened either with brand extras or
 * through a routed link. Each test first waits until an expected car name shows in the list's
 * collected text. It then asserts that a name which must be excluded is absent.
 * BuyCarTabTest.texts is given a new empty list on every call, so the results of earlier reads
 * never add up.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;

import com.ralrevel.toc.module.car.CarListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.route.UrlRouter;
import jobs.start.RoutesTest;
import testsupport.AppTest;

import static org.junit.Assert.assertFalse;

public class CarListScreenTest extends AppTest {

    /** The stand-alone list (a brand picked elsewhere) shows that brand's cars only. */
    @Test
    public void brandListShowsItsCars() {
        // The brand id goes in as an int here, while FilterListTest passes its brand id as a
        // string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)
                .putExtra("title", "本田").putExtra("brandId", 3).putExtra("brandName", "本田");
        CarListActivity screen = start(CarListActivity.class, intent);
        View list = screen.findViewById(com.caltevio.activity.R.id.car_list);
        // Waiting for 雅阁 first matters: if the check for 奥迪 ran before the list loaded, it would
        // pass on an empty list.
        waitUntil("the brand's cars", () -> BuyCarTabTest.texts(list, new ArrayList<>()).toString().contains("雅阁"));
        List<String> shown = BuyCarTabTest.texts(list, new ArrayList<>());
        assertFalse(shown.toString(), shown.toString().contains("奥迪"));
    }

    /** A link's list (route car_search_result) shows the brand's cars of the named city only. */
    @Test
    public void routedListShowsTheCityCarsOnly() {
        // The query names both brandId=1 and cityId=2, and both Audi models belong to that brand.
        // So the presence of Q5L and the absence of A4L test the city filter, not only the brand
        // filter.
        CarListActivity screen = start(CarListActivity.class, RoutesTest.open(UrlRouter.NATIVE_PREFIX + "car_search_result?brandId=1&cityId=2"));
        View list = screen.findViewById(com.caltevio.activity.R.id.car_list);
        waitUntil("the city's cars", () -> BuyCarTabTest.texts(list, new ArrayList<>()).toString().contains("奥迪Q5L"));
        List<String> shown = BuyCarTabTest.texts(list, new ArrayList<>());
        assertFalse(shown.toString(), shown.toString().contains("奥迪A4L"));
    }
}
