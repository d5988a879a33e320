/*
 * Opens the dealer list with a loadMap whose city_id is "10". It then checks that a dealer of that
 * city appears and that a dealer of another city does not.
 */
package jobs.cars;

import android.content.Intent;

import com.caltevio.activity.EasySellerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

public class DealersTest extends AppTest {

    /** The dealer list for a city shows that city's dealers only. */
    @Test
    public void dealersOfTheCity() {
        HashMap<String, String> load = new HashMap<>();
        load.put("city_id", "10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasySellerActivity.class)
                .putExtra("loadMap", load).putExtra("title", "南京车商");
        EasySellerActivity dealers = start(EasySellerActivity.class, intent);
        // The absence check runs only after this dealer has shown, so it is made on a loaded list
        // and not on an empty one.
        waitUntil("the dealers", () -> Community.text(dealers.getWindow().getDecorView(), "金陵优选二手车") != null);
        assertTrue(Community.texts(dealers.getWindow().getDecorView(), "申城好车汇").isEmpty());
    }
}
