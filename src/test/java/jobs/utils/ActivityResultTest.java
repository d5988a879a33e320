/*
 * Checks that the residual-rate screen's car row opens the series picker for a result and that the
 * answer flows back into the row's label. A cancelled pick leaves the text unchanged, and a
 * successful one replaces it with brand and series. Robolectric's shadow records the started
 * intent and feeds the result back, and the main looper is idled after each step so posted work
 * runs.
 */
package jobs.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.keepValue.KeepValueActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

// A screen opened for a result through the result helper hands its answer back to the caller's stream.
public class ActivityResultTest extends AppTest {

    @Test
    public void pickedSeriesComesBackToTheResidualRateScreenAndACancelLeavesItAsItWas() {
        KeepValueActivity screen = start(KeepValueActivity.class);
        TextView car = screen.findViewById(R.id.tv_car);
        String before = car.getText().toString();

        screen.findViewById(R.id.ll_car).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is asked to stop at series level, passed as 2.
        assertEquals(2, picker.intent.getIntExtra("carSelectLevel", 0));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, car.getText().toString());

        screen.findViewById(R.id.ll_car).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        picker = shadowOf(screen).getNextStartedActivityForResult();
        // These extras mirror what the picker returns; the label joins brand name, a dash and
        // series name, so 宝马 and 宝马3系 give 宝马-宝马3系.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("brandId", 2).putExtra("seriesId", 21).putExtra("brandName", "宝马").putExtra("series_name", "宝马3系"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("宝马-宝马3系", car.getText().toString());
        assertNotEquals(before, car.getText().toString());
    }
}
