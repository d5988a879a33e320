/*
 * Switches the car tab of the main screen to its third pager page, waits for the series list and
 * the brand grid to fill, then taps the first brand and checks that the condition-pick screen is
 * started with that brand's id. The home city is saved before the activity is started, so the
 * screen has it from its first load.
 */
package jobs.cars;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.NaviActivity;
import com.privetor.data.DataLoader;
import com.privetor.activity.R;
import com.ralrevel.toc.module.newEnergy.ConditionSelectCarActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewEnergyTest extends AppTest {

    /** The new-energy tab lists green series and hot brands; a brand opens the condition pick for it. */
    @Test
    public void newEnergyTabListsSeriesAndOpensABrand() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment");
        NaviActivity navi = start(NaviActivity.class, intent);
        ViewPager pager = navi.findViewById(com.caltevio.activity.R.id.viewpager);
        // Index 2 is the third page. Idling the main looper runs the page switch and its posted
        // work before the page's views are looked up.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView series = navi.findViewById(R.id.lv_series);
        // The lambda scrolls to the last row each time it is evaluated. Rows from later loads then
        // get laid out, and the shown-text search can reach 汉EV.
        waitUntil("the series", () -> {
            series.setSelection(series.getCount() - 1);
            return Community.text(navi.getWindow().getDecorView(), "汉EV") != null;
        });
        GridView brands = navi.findViewById(R.id.gv_brand);
        waitUntil("the brands", () -> brands.getAdapter() != null && brands.getAdapter().getCount() > 0);
        brands.performItemClick(null, 0, 0);
        Intent pick = nextStarted(navi);
        assertEquals(ConditionSelectCarActivity.class.getName(), pick.getComponent().getClassName());
        // The extra is turned into text before comparing, so it matches "6" whether it was put as
        // a number or as a String.
        assertEquals("6", String.valueOf(pick.getExtras().get("brand_id")));
    }
}
