/*
 * Opens NewCarPriceActivity and turns its pager to page 1, the condition tab. It waits until the
 * tv_yes button shows its count text, checks that the count is 14 models, and taps the button. The
 * tap must start SelectResultActivity.
 */
package jobs.cars;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.R;
import com.privetor.activity.SelectResultActivity;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewCarQuoteTest extends AppTest {

    /** The condition tab counts the models on sale and opens the series that match. */
    @Test
    public void conditionTabCountsModelsAndOpensTheResult() {
        NewCarPriceActivity quotes = start(NewCarPriceActivity.class);
        ViewPager pager = quotes.findViewById(com.caltevio.activity.R.id.viewpager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the count", () -> {
            // tv_yes is looked up again on every check, because it belongs to the page 1 view and
            // may not exist until the pager builds it; the null check covers that case.
            TextView yes = quotes.findViewById(R.id.tv_yes);
            return yes != null && yes.getText().toString().startsWith("查看");
        });
        TextView yes = quotes.findViewById(R.id.tv_yes);
        // The exact count depends on the condition data loaded for this tab, so a change to that
        // data changes this expected text.
        assertEquals("查看14条车型", yes.getText().toString());
        yes.performClick();
        Intent result = nextStarted(quotes);
        assertEquals(SelectResultActivity.class.getName(), result.getComponent().getClassName());
    }
}
