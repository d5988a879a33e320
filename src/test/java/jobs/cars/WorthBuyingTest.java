/*
 * Starts the worth-buying list for 南京, waits until the adapter has items and rows are laid out,
 * then clicks the first row. It checks that the car detail screen is started.
 */
package jobs.cars;

import android.content.Intent;
import android.widget.ListView;

import com.caltevio.activity.ValueBuyCarActivity;
import com.privetor.activity.CarDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class WorthBuyingTest extends AppTest {

    /** The worth-buying list shows the city's cars priced at or below their valuation; a car opens its detail. */
    @Test
    public void worthBuyingListOpensACar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValueBuyCarActivity.class).putExtra("city", "南京");
        ValueBuyCarActivity worth = start(ValueBuyCarActivity.class, intent);
        ListView list = worth.findViewById(com.caltevio.activity.R.id.detection_list);
        // Both counts are needed, because getChildAt(0) is null until the list has laid out a row,
        // even when the adapter already holds items.
        waitUntil("the cars", () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted(worth);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
