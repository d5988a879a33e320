/*
 * Saves 南京 under HomeLeftTopCityName and opens NaviActivity on CarFragment. It then turns the
 * inner pager to page 1, the new-car tab, and waits for the 买新车 shortcut and for a price-cut label
 * containing "降 ". The two waits are the test's only checks.
 */
package jobs.cars;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.NaviActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static org.robolectric.Shadows.shadowOf;

public class NewCarHomeTest extends AppTest {

    /** The new-car tab of the buy-car page shows its shortcuts and the series with the largest price cuts. */
    @Test
    public void newCarTabShowsShortcutsAndPriceCuts() {
        // The city is saved before the activity starts, so it is already in place when the tab
        // loads.
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment");
        NaviActivity navi = start(NaviActivity.class, intent);
        ViewPager pager = navi.findViewById(com.caltevio.activity.R.id.viewpager);
        pager.setCurrentItem(1);
        // Idling after setCurrentItem lets the pager build the page 1 fragment before its texts
        // are looked for.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the shortcuts", () -> Community.text(navi.getWindow().getDecorView(), "买新车") != null);
        waitUntil("the price cuts", () -> Community.text(navi.getWindow().getDecorView(), "降 ") != null);
    }
}
