/*
 * Drives the three-level car selector: brand list, then series list, then model list. Each level
 * is found by scanning its adapter for a matching item and is tapped with performItemClick.
 * pickCivicModel holds this path so that both tests share it: one runs on a freshly started
 * activity, the other after the activity has been recreated. Both tests then read the result
 * intent that the selector set before finishing.
 */
package jobs.cars;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.R;
import com.privetor.data.BrandInfo;
import com.privetor.data.ModelInfo;
import com.privetor.data.SeriesInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarSelectorTest extends AppTest {

    /**
     * Returns the first adapter position whose item satisfies which. It returns -1 when no item
     * matches or the adapter is empty. The adapter must not be null, which is why every caller
     * checks it first inside its wait.
     */
    private static int position(ListView list, java.util.function.Predicate<Object> which) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) if (which.test(adapter.getItem(i))) return i;
        return -1;
    }

    /** Picks 本田, then its series 思域 (卡罗拉 is not among them), then the model 321. */
    private static void pickCivicModel(CarSelectorActivity selector) {
        ListView brands = selector.findViewById(R.id.carBrandList);
        java.util.function.Predicate<Object> honda = o -> o instanceof BrandInfo && "本田".equals(((BrandInfo) o).getName());
        // The brands arrive asynchronously, so the tap waits until the adapter exists and holds
        // 本田. Tapping at position -1 would select nothing.
        waitUntil("the brands", () -> brands.getAdapter() != null && position(brands, honda) >= 0);
        brands.performItemClick(null, position(brands, honda), 0);

        ListView series = selector.findViewById(R.id.carSerieslist);
        java.util.function.Predicate<Object> civic = o -> o instanceof SeriesInfo && "思域".equals(((SeriesInfo) o).getName());
        waitUntil("the series", () -> series.getAdapter() != null && position(series, civic) >= 0);
        // 卡罗拉 is not a Honda series, so its absence shows that the series list was filtered by the
        // picked brand.
        assertEquals(-1, position(series, o -> o instanceof SeriesInfo && "卡罗拉".equals(((SeriesInfo) o).getName())));
        series.performItemClick(null, position(series, civic), 0);

        ListView models = selector.findViewById(R.id.carModelList);
        java.util.function.Predicate<Object> model = o -> o instanceof ModelInfo && ((ModelInfo) o).getId() == 321;
        waitUntil("the models", () -> {
            // Each check moves the main looper clock forward by 100 ms, so after about three
            // checks the delayed model load can run. Without this, the clock would not advance and
            // the wait could not succeed.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the models come 300 ms after the drawer opens
            return models.getAdapter() != null && position(models, model) >= 0;
        });
        models.performItemClick(null, position(models, model), 0);
    }

    /** Brand, then one of its series, then a model: the three are handed back to the caller. */
    @Test
    public void brandSeriesModelReturnsTheModel() {
        CarSelectorActivity selector = start(CarSelectorActivity.class);
        pickCivicModel(selector);

        // A model tap ends the selector, so by now it is finishing and its result intent has been
        // set.
        assertTrue(selector.isFinishing());
        android.content.Intent result = shadowOf(selector).getResultIntent();
        assertEquals("本田", result.getStringExtra("brandName"));
        assertEquals("思域", result.getStringExtra("series_name"));
        assertEquals(321, ((ModelInfo) result.getSerializableExtra("modelInfo")).getId());
    }

    /** Turned while open (the screen is made again): the brand, series and model picked still come back. */
    @Test
    public void pickAfterTurningReturnsTheModel() {
        // setup() runs the activity through create, start and resume. recreate() then builds a new
        // instance, so controller.get() must be called after the idle below in order to reach the
        // screen the user now sees.
        ActivityController<CarSelectorActivity> controller = Robolectric.buildActivity(CarSelectorActivity.class).setup().visible();
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CarSelectorActivity selector = controller.get();
        pickCivicModel(selector);

        assertTrue(selector.isFinishing());
        assertEquals(321, ((ModelInfo) shadowOf(selector).getResultIntent().getSerializableExtra("modelInfo")).getId());
        // This activity was built through its own controller rather than through start, so the
        // test closes it here itself.
        controller.pause().stop().destroy();
    }
}
