/*
 * Saves 南京 as the home city and starts the book-car screen with bookCarActivityType 4. It waits
 * for the confirm button to show a count, then taps it and checks the screen finishes with
 * RESULT_OK and hands back the city. The expected city value comes from Data.getCityAndProvId on
 * the same name, so the test follows the app's own city table.
 */
package jobs.cars;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.NewBookCarActivity;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmartPickTest extends AppTest {

    /** Smart pick starts from the home city, counts its cars and hands the city back to the list. */
    @Test
    public void smartPickCountsTheHomeCityCars() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookCarActivity.class).putExtra("bookCarActivityType", 4);
        NewBookCarActivity pick = start(NewBookCarActivity.class, intent);
        TextView yes = pick.findViewById(com.caltevio.activity.R.id.tv_yes);
        // The wait ends on the 查看 prefix alone. A wrong count therefore fails the exact check
        // below with its text, rather than timing out.
        waitUntil("the count", () -> yes.getText().toString().startsWith("查看"));
        assertEquals("查看4条车源", yes.getText().toString());

        yes.performClick();
        // There is no wait after the click: finishing and the result must already be set when
        // performClick returns.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(Data.getCityAndProvId("南京").getAttach(), shadowOf(pick).getResultIntent().getStringExtra("city"));
    }
}
