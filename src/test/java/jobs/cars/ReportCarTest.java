/*
 * Opens the report screen for car 1001 and presses submit with no reason chosen, which must give
 * the warning toast. It then picks a reason, submits again and expects the submit-result screen to
 * be started. Both submits go to the same activity, so the refused first submit must leave the
 * list usable for the second.
 */
package jobs.cars;

import android.content.Intent;
import android.widget.ListView;

import com.privetor.activity.R;
import com.privetor.activity.SubmitResultActivity;
import com.privetor.activity.TipActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

public class ReportCarTest extends AppTest {

    /** A reason must be chosen; the chosen reason is sent and the result screen follows. */
    @Test
    public void reportWithAReasonOpensTheResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("carId", "1001");
        TipActivity tip = start(TipActivity.class, intent);
        ListView list = tip.findViewById(R.id.list);
        waitUntil("the reasons", () -> list.getAdapter().getCount() > 0);
        // This submit comes before any pick, and the latest toast is read straight away with no
        // wait.
        tip.findViewById(com.caltevio.activity.R.id.submit).performClick();
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());

        // Selects the second reason with a null view. Idling the main looper then runs the click's
        // posted work before the second submit.
        list.performItemClick(null, 1, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        tip.findViewById(com.caltevio.activity.R.id.submit).performClick();
        // peekNextStartedActivity looks without removing, so nextStarted on the next line still
        // returns the same intent.
        waitUntil("the result screen", () -> org.robolectric.Shadows.shadowOf(tip).peekNextStartedActivity() != null);
        assertEquals(SubmitResultActivity.class.getName(), nextStarted(tip).getComponent().getClassName());
    }
}
