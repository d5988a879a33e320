/*
 * Opens one new-car detail twice and checks that the lead popup is shown on the first visit only,
 * counting the car's rows in page_action_table directly through the app's database helper. visit
 * runs one full page visit and returns whatever popup the application saw last, so getting the
 * same popup object back means no new one was shown.
 */
package jobs.utils;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;

import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.newCar.NewCarSaleDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Local page actions: the new-car lead popup is recorded in page_action_table, so it shows once per car.
public class PageActionTest extends AppTest {

    /** Opens the car's detail and lets the popup delay (20 s when no online switch sets it) pass; the popup shown last. */
    private static PopupWindow visit(String carId) {
        NewCarSaleDetailActivity detail = start(NewCarSaleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarSaleDetailActivity.class).putExtra("car_id", carId));
        TextView desc = detail.findViewById(R.id.tv_car_desc);
        waitUntil("the detail", () -> desc.length() > 0);
        // Moving the main looper's clock 21 seconds passes the 20-second delay without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Besides the row being present, half a second of real time must pass, so the condition
        // cannot succeed on its first check even when the row already exists, as it does on the
        // second visit.
        long end = System.currentTimeMillis() + 500;
        waitUntil("the record", () -> rows(carId) == 1 && System.currentTimeMillis() > end);
        detail.finish();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int rows(String carId) {
        // count(*) always yields exactly one row, so moveToFirst and getInt(0) read the count;
        // try-with-resources closes the cursor.
        try (Cursor c = DataLoader.getInstance(RuntimeEnvironment.getApplication()).getDbHelper().getReadableDatabase()
                .rawQuery("select count(*) from page_action_table where info_id=?", new String[]{carId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void leadPopupShowsOncePerCar() {
        PopupWindow first = visit("n111");
        assertNotNull(first);
        assertTrue(first.isShowing());
        first.dismiss();

        // The second visit must leave the first popup as the latest one and add no second row.
        assertSame(first, visit("n111"));
        assertEquals(1, rows("n111"));
    }
}
