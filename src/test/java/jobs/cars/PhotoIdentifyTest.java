/*
 * Starts the car-identify screen, presses its camera button and waits for the screen to finish on
 * its own. It then reads the result code and the result intent through Robolectric's shadow, as a
 * caller would receive them.
 */
package jobs.cars;

import com.privetor.activity.R;
import com.privetor.data.search.CarIdentifyBean;
import com.ralrevel.toc.module.search.CarIdentifyActivity;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoIdentifyTest extends AppTest {

    /** A photo taken with the camera is recognised, and the series found is handed back to the caller. */
    @Test
    public void photoIsRecognisedAsASeries() {
        CarIdentifyActivity camera = start(CarIdentifyActivity.class);
        camera.findViewById(R.id.camera).performClick();
        // Finishing is the only thing polled, so the result intent and code are read only once the
        // activity has ended itself.
        waitUntil("the recognition", camera::isFinishing);
        // A missing extra leaves found null, and the next line then fails with a
        // NullPointerException rather than an assertion.
        CarIdentifyBean found = (CarIdentifyBean) shadowOf(camera).getResultIntent().getSerializableExtra("caiIdentify");
        assertTrue(found.getSeries_name() != null && !found.getSeries_name().isEmpty());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }
}
