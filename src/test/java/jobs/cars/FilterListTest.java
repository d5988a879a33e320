/*
 * Opens FilterCarListActivity for the brand 本田, with the brand id passed as the string "3". It
 * waits until 雅阁 appears among the list's texts. It then asserts that neither 奥迪 nor 朗逸 is shown.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;

import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.AppTest;

import static org.junit.Assert.assertFalse;

public class FilterListTest extends AppTest {

    /** A list opened for one brand (as from a ranking) shows that brand's cars of the buy city only. */
    @Test
    public void brandListShowsOnlyThatBrand() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterCarListActivity.class)
                .putExtra("title", "本田").putExtra("brandId", "3").putExtra("brandName", "本田");
        FilterCarListActivity screen = start(FilterCarListActivity.class, intent);
        View list = screen.findViewById(R.id.car_list);
        waitUntil("the brand's cars", () -> {
            // Each check measures and lays out the list at a fixed 1080 by 1920 size, so the list
            // has child rows for texts to read. A list that is never laid out would leave the wait
            // with nothing to find.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return BuyCarTabTest.texts(list, new ArrayList<>()).toString().contains("雅阁");
        });
        String shown = BuyCarTabTest.texts(list, new ArrayList<>()).toString();
        // The failure message is the full collected text, so a failing run shows what the list
        // held.
        assertFalse(shown, shown.contains("奥迪") || shown.contains("朗逸"));
    }
}
