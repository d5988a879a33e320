/*
 * Opens NewSearchActivity for the category "buy" and types 卡罗拉 into its search box. It then waits
 * for the fuzzy match list, checks the first suggestion's text, taps it, and reads the map that
 * the search hands back.
 */
package jobs.cars;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.NewSearchActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeywordSearchTest extends AppTest {

    /** Typing a name lists the matching series by name; the one picked is handed back to the list. */
    @Test
    public void typedNameOffersTheSeries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchActivity.class).putExtra("category", "buy");
        NewSearchActivity search = start(NewSearchActivity.class, intent);
        ((EditText) search.findViewById(com.caltevio.activity.R.id.et_search)).setText("卡罗拉");
        ListView fuzzy = search.findViewById(R.id.lv_fuzzy);
        waitUntil("the matches", () -> fuzzy.getAdapter() != null && fuzzy.getAdapter().getCount() > 0);
        // The row from getView is cast straight to a TextView, so the row must be a bare TextView.
        // Its text is the brand and the series joined by one space.
        assertEquals("丰田 卡罗拉", ((TextView) fuzzy.getAdapter().getView(0, null, fuzzy)).getText().toString());
        fuzzy.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        Map<?, ?> result = (Map<?, ?>) shadowOf(search).getResultIntent().getSerializableExtra("NewCarSearchMap");
        // The map carries the series id as the string "51" together with series_name, so the
        // caller receives both the id and the label.
        assertEquals("51", result.get("series"));
        assertEquals("卡罗拉", result.get("series_name"));
    }
}
