/*
 * Checks that BrowseHistoryActivity shows its empty view at first, and that once CarDetailActivity
 * has loaded car 1001, the history lists that car and hides the empty view.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;

import com.privetor.activity.BrowseHistoryActivity;
import com.privetor.activity.CarDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class BrowseHistoryTest extends AppTest {

    /** A car whose detail was opened shows in the browse history. */
    @Test
    public void viewedCarShowsInHistory() {
        BrowseHistoryActivity empty = start(BrowseHistoryActivity.class);
        waitUntil("the empty history", () -> empty.findViewById(com.privetor.activity.R.id.browse_empty).getVisibility() == View.VISIBLE);

        CarDetailActivity detail = start(CarDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", "1001"));
        waitUntil("the detail", () -> !Community.texts(detail.getWindow().getDecorView(), "奥迪A4L").isEmpty());

        // A new history screen is started, because the first one was built before any car was
        // viewed.
        BrowseHistoryActivity history = start(BrowseHistoryActivity.class);
        waitUntil("the viewed car", () -> !Community.texts(history.getWindow().getDecorView(), "奥迪A4L").isEmpty());
        assertEquals(View.GONE, history.findViewById(com.privetor.activity.R.id.browse_empty).getVisibility());
    }
}
