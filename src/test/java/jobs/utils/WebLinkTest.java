/*
 * Opens the car-picking results with an empty condition list, waits for the series list, clicks
 * its first row and checks that the url of the floor-price page carries the series, brand and
 * city.
 */
package jobs.utils;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.activity.SelectResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A series picked from the car-picking results opens the new-car floor price page with the series, brand and city.
public class WebLinkTest extends AppTest {

    @Test
    public void pickedSeriesOpensTheFloorPricePageWithItsBrandAndCity() {
        SelectResultActivity screen = start(SelectResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectResultActivity.class)
                        .putParcelableArrayListExtra("conditions", new ArrayList<>()));
        RecyclerView list = screen.findViewById(R.id.recycle);
        waitUntil("the series", () -> list.getChildCount() > 0);
        // The row's name view comes from another module's R class.
        assertEquals("奥迪A4L", ((TextView) list.getChildAt(0).findViewById(com.caltevio.activity.R.id.name)).getText().toString());

        list.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = nextStarted(screen).getStringExtra("url");
        // The url is checked only up to city_id=, so any city id passes; the city name is checked
        // separately below.
        assertTrue(url, url.contains("/h5pages/H5pages/newCarFloorPrice?series=11&series_name=奥迪A4L&brand=1&brand_name=奥迪&city_id="));
        // The surrounding & marks make the name a whole parameter with another one after it.
        assertTrue(url, url.contains("&city_name=南京&"));
    }
}
