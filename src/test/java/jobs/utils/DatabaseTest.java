/*
 * Exercises the data loader's local database through its public history calls and checks the
 * stored rows directly with a query helper. Search history must keep one row per series within a
 * category, list newest first and clear by category. A valuation saved twice for the same model
 * must leave only the later record.
 */
package jobs.utils;

import android.database.Cursor;

import com.privetor.application.Car300Application;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.CarSearchInfo;
import com.privetor.data.DataLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

// The local database (demo.db) behind the search and valuation histories.
public class DatabaseTest extends AppTest {

    /**
     * Reads one column of every matching row into a list; the cursor is closed before the list is
     * returned.
     */
    private static List<String> rows(DataLoader loader, String table, String column, String where, String... args) {
        List<String> out = new ArrayList<>();
        try (Cursor c = loader.getDbHelper().queryRows(table, new String[]{column}, where, args, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /**
     * Only brand, series and title are filled in.
     */
    private static CarSearchInfo search(String brandId, String seriesId, String title) {
        CarSearchInfo info = new CarSearchInfo();
        info.setBrandId(brandId);
        info.setSeriesId(seriesId);
        info.setTitle(title);
        return info;
    }

    @Test
    public void searchHistoryKeepsOneRowPerSeriesNewestFirst() {
        DataLoader loader = DataLoader.getInstance(Car300Application.getInstance());
        loader.addSearchInfo(search("2", "21", "宝马3系"), "m10");
        loader.addSearchInfo(search("4", "41", "朗逸"), "m10");
        // Re-adding series 21 moves it ahead of 41 instead of adding a third row, so the order
        // becomes 宝马3系, then 朗逸.
        loader.addSearchInfo(search("2", "21", "宝马3系"), "m10");

        List<String> shown = new ArrayList<>();
        for (CarSearchInfo info : loader.getSearchInfo("m10")) shown.add(info.getTitle());
        assertEquals("[宝马3系, 朗逸]", shown.toString());
        // Two rows in the table show that the duplicate is dropped in storage, not just in the
        // list.
        assertEquals(2, rows(loader, "search_history", "title", "category=?", "m10").size());

        loader.clearSearchInfo("m10");
        assertEquals(0, rows(loader, "search_history", "title", "category=?", "m10").size());
    }

    @Test
    public void aRepeatedValuationReplacesTheEarlierRow() {
        DataLoader loader = DataLoader.getInstance(Car300Application.getInstance());
        // Both records share this registration date and every other field except id.
        Date registered = new Date(1546300800000L);
        for (long id : new long[]{7001, 7002}) {
            AssessHistoryInfo info = new AssessHistoryInfo();
            info.setId(id);
            info.setCity("南京");
            info.setModelId(211);
            info.setMileStr("4.5");
            info.setRegDate(registered);
            info.setTitle("宝马3系 325Li");
            info.setPrice("23.90");
            loader.addAssessHistory(info);
        }
        // Only 7002, the later save, remains for model 211.
        assertEquals("[7002]", rows(loader, "assess_history", "id", "modelId=?", "211").toString());
        assertEquals(7002, loader.getAssessHistory().get(0).getId());
    }
}
