/*
 * Starts the selection-result screen with a single level condition. It waits for a series name and
 * its price range to show, then checks that the list holds exactly the series of that level. The
 * conditions travel as a parcelable list extra, so Condition and Option have to be Parcelable for
 * the intent to carry them.
 */
package jobs.cars;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.SelectResultActivity;
import com.ralrevel.adv_filter.data.Condition;
import com.ralrevel.adv_filter.data.Option;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SelectResultTest extends AppTest {

    /** The series of the picked level are listed with their models and prices; others are not. */
    @Test
    public void levelListsItsSeries() {
        // putParcelableArrayListExtra takes only an ArrayList, so the singleton list is copied
        // into one.
        ArrayList<Condition> conditions = new ArrayList<>(Collections.singletonList(
                new Condition("level", "enum", Collections.singletonList(new Option("level", "中型车", "中型车")))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectResultActivity.class).putParcelableArrayListExtra("conditions", conditions);
        SelectResultActivity result = start(SelectResultActivity.class, intent);
        waitUntil("the series", () -> Community.text(result.getWindow().getDecorView(), "奥迪A4L") != null);
        // The price range is matched as a substring of any shown TextView, so it passes whether it
        // stands alone or sits inside a longer label.
        assertTrue(Community.text(result.getWindow().getDecorView(), "30.58-39.68万") != null);
        // 中型车: 奥迪A4L, 宝马3系, 雅阁, 帕萨特
        RecyclerView list = result.findViewById(com.privetor.activity.R.id.recycle);
        // The expected 4 is the four series named above. Any series of another level in the
        // adapter would raise the count and fail.
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
