/*
 * Opens the car-rank screen, waits until its hot-brand list shows rows, checks the shown car
 * count, then clicks the first brand. It checks that the car-list screen is started and carries
 * that brand. The expected id is taken from the adapter's first item, so the check follows
 * whatever order the ranks arrive in.
 */
package jobs.cars;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevio.activity.CarRankActivity;
import com.caltevio.activity.R;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.data.SubscribeInfo;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class RankingsTest extends AppTest {

    /** The rank page counts the province's cars, ranks its brands, and a brand opens its cars. */
    @Test
    public void brandRankOpensTheBrandsCars() {
        CarRankActivity rank = start(CarRankActivity.class);
        ListView hot = rank.findViewById(R.id.list_hot);
        waitUntil("the ranks", () -> hot.getChildCount() > 0);
        // The whole text of car_num is compared, so any unit or label around the count would fail
        // it.
        assertEquals("4", ((TextView) rank.findViewById(R.id.car_num)).getText().toString());
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        Intent list = nextStarted(rank);
        assertEquals(FilterCarListActivity.class.getName(), list.getComponent().getClassName());
        SubscribeInfo brand = (SubscribeInfo) list.getSerializableExtra("subscribeInfo");
        // assertEquals compares objects, so the adapter item's id is turned into text to match
        // getBrandId; an id of 3 must equal "3".
        assertEquals(String.valueOf(((com.caltevio.data.CarRankInfo.BrandHotSaleRankBean) hot.getAdapter().getItem(0)).getBrand_id()), brand.getBrandId());
    }
}
