/*
 * Checks DateActivity in its two modes. The year list runs from minRegYear to maxRegYear
 * inclusive, so 2015 to 2017 gives 3 rows. Normally a year tap opens a month popup, and a month
 * tap finishes with "yyyy-MM". When from is "sellCar", a year tap finishes at once with the year
 * alone.
 */
package jobs.cars;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privetor.activity.DateActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DatePickerTest extends AppTest {

    /** A year, then a month from its popup, is handed back as "yyyy-MM". */
    @Test
    public void yearThenMonthReturnsTheDate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateActivity.class)
                .putExtra("minRegYear", 2015).putExtra("maxRegYear", 2017);
        DateActivity picker = start(DateActivity.class, intent);
        ListView years = picker.findViewById(R.id.cityList);
        assertEquals(3, years.getAdapter().getCount());
        // Position 1 is the middle year, 2016, whichever way the list is ordered. Month position 2
        // is March, so the result is "2016-03", with the month padded to two digits.
        years.performItemClick(null, 1, 0);
        // The month list sits in a popup window rather than in the activity's views, so it is
        // reached through the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView months = popup.getContentView().findViewById(R.id.cityList);
        assertEquals(12, months.getAdapter().getCount());
        months.performItemClick(null, 2, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("2016-03", shadowOf(picker).getResultIntent().getStringExtra("date"));
    }

    /** The sell-car form takes the year alone, newest first, with no month popup. */
    @Test
    public void sellCarTakesTheYearAlone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateActivity.class)
                .putExtra("from", "sellCar").putExtra("minRegYear", 2015).putExtra("maxRegYear", 2017);
        DateActivity picker = start(DateActivity.class, intent);
        ListView years = picker.findViewById(R.id.cityList);
        // Position 0 is 2017 because this mode lists the newest year first.
        years.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("2017", shadowOf(picker).getResultIntent().getStringExtra("date"));
    }
}
