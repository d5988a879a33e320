/*
 * Stores one sell valuation through DataLoader and opens the history screen. It checks that the
 * free-valuation page lists the row and fills the height below the tabs. A click on the row must
 * reopen the report with the stored values. quickPage finds that page by its fragment type.
 */
package jobs.assess;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.assess.history.QuickAssessHisFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AssessHistoryTest extends AppTest {

    @Test
    public void aStoredSellValuationIsListedAndReopensItsReport() {
        Accounts.signIn("13800000302");
        AssessHistoryInfo row = new AssessHistoryInfo();
        row.setId(System.currentTimeMillis());
        row.setTitle("2018款 雅阁 260TURBO 精英版");
        row.setCity("南京");
        // Months count from 0 in GregorianCalendar, so this is 2018-05-01, and the report intent
        // is expected to carry it back as 2018-05.
        row.setRegDate(new GregorianCalendar(2018, 4, 1).getTime());
        row.setMileStr("6.8");
        row.setAssDate("2026.12.15 10:00");
        row.setBrandId(3);
        row.setSeriesId(31);
        row.setModelId(311);
        row.setSeriesName("雅阁");
        row.setPrice("11.20");
        row.setDealerPrice("12.80");
        row.setType("sell");
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).addAssessHistory(row);

        AssessHistoryActivity history = start(AssessHistoryActivity.class);
        ListView list = quickPage(history).findViewById(R.id.lv_history);
        // The wait needs a count of exactly one, not just a non-empty list.
        waitUntil("the stored row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String shown = QuickAssessTest.texts(list, new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("雅阁"));
        View pages = history.findViewById(com.caltevio.activity.R.id.viewpager);
        // The pager must have a height, and its bottom must meet its parent's bottom edge.
        assertTrue("the list fills the screen below the tabs",
                pages.getHeight() > 0 && pages.getBottom() == ((View) pages.getParent()).getHeight());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent report = nextStarted(history);
        assertEquals(NewAssessResultActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("assessHistory", report.getStringExtra("from"));
        // The stored type sell is expected to come back as selectSell true.
        assertTrue(report.getBooleanExtra("selectSell", false));
        BaseAssessInfo info = (BaseAssessInfo) report.getSerializableExtra("assessInfo");
        assertEquals("311", info.getModel());
        // The city is stored as the name 南京 but is expected back as the id 10.
        assertEquals("10", info.getCity());
        assertEquals("2018-05", info.getRegDate());
    }

    /**
     * Returns the view of the first QuickAssessHisFragment among the activity's top-level
     * fragments, and fails the test when there is none.
     */
    static View quickPage(AssessHistoryActivity history) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuickAssessHisFragment) return f.getView();
        }
        throw new AssertionError("no free-valuation page");
    }
}
