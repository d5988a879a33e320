/*
 * Checks that picking a province on the oil-price screen shows that province's prices, and that a
 * fresh screen opens on the same province. The pick is fed back with receiveResult as if
 * GetProvActivity had returned a prov extra, and the second start gets no pick at all.
 */
package jobs.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.privetor.activity.GetProvActivity;
import com.privetor.activity.OilPriceActivity;
import com.privetor.activity.R;

import org.junit.Test;

import testsupport.AppTest;

import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class OilPriceTest extends AppTest {

    // The picked province's oil prices are shown, and the province is kept for the next visit.
    @Test
    public void pickedProvincePricesAreShownAndKept() {
        OilPriceActivity oil = start(OilPriceActivity.class);
        oil.findViewById(R.id.ll_prov).performClick();
        Intent pick = nextStarted(oil);
        assertEquals(GetProvActivity.class.getName(), pick.getComponent().getClassName());
        // The result is delivered straight to the screen, without GetProvActivity ever running.
        shadowOf(oil).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("prov", "江苏"));
        View root = oil.getWindow().getDecorView();
        waitUntil("the prices", () -> text(root, "7.52元/升") != null);
        assertNotNull(text(root, "江苏今日油价"));

        // This separate OilPriceActivity receives no result, so its province can only be the kept
        // one; its price differs from the first screen's 7.52, which shows that a new load took
        // place.
        View again = start(OilPriceActivity.class).getWindow().getDecorView();
        waitUntil("the kept province's prices", () -> text(again, "8.01元/升") != null);
        assertNotNull(text(again, "江苏今日油价"));
    }
}
