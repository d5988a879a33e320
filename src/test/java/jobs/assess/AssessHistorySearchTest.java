/*
 * Drives the valuation history's search screen for two kinds of record. The first test stores two
 * local valuations through DataLoader, types a series name and expects only the matching row,
 * whose click opens the saved report. The second creates a pricing order on the server, searches
 * the accurate tab and expects the unpaid order to open payment. results and firstList find the
 * ListView of the visible result fragment. The tests look it up again after each wait instead of
 * keeping one reference.
 */
package jobs.assess;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.assess.history.search.AssessHisSearchActivity;
import com.ralrevel.toc.module.assess.history.search.result.BaseSearchListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The history's search finds the stored valuations by series name and reopens the one picked.
public class AssessHistorySearchTest extends AppTest {

    /**
     * Builds a stored valuation with fixed city, dates, mileage, brand, series id and prices. Only
     * id, title, series name, model id and type vary. GregorianCalendar months count from 0, so
     * month 4 is May and the registration date is 2018-05-01.
     */
    static AssessHistoryInfo row(long id, String title, String series, int model, String type) {
        AssessHistoryInfo row = new AssessHistoryInfo();
        row.setId(id);
        row.setTitle(title);
        row.setCity("南京");
        row.setRegDate(new GregorianCalendar(2018, 4, 1).getTime());
        row.setMileStr("6.8");
        row.setAssDate("2026.12.15 10:00");
        row.setBrandId(3);
        row.setSeriesId(31);
        row.setModelId(model);
        row.setSeriesName(series);
        row.setPrice("11.20");
        row.setDealerPrice("12.80");
        row.setType(type);
        return row;
    }

    /**
     * Searches the children of each top-level fragment for a visible BaseSearchListFragment that
     * has a view, and returns the first ListView inside it. A null result means no result page is
     * shown yet, which the waits treat as not ready.
     */
    static ListView results(AssessHisSearchActivity search) {
        for (Fragment page : search.getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof BaseSearchListFragment && f.isVisible() && f.getView() != null) {
                    return firstList(f.getView());
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first ListView met, the view itself included, or null
     * when the tree has none.
     */
    static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void typingASeriesListsItsStoredValuationsAndOpensThePickedOne() {
        Accounts.signIn("13800000304");
        DataLoader loader = DataLoader.getInstance(RuntimeEnvironment.getApplication());
        // Both ids come from the clock and differ by 1, so the two rows do not share an id. Only
        // the first row matches the series name typed below.
        loader.addAssessHistory(row(System.currentTimeMillis(), "2018款 雅阁 260TURBO 精英版", "雅阁", 311, "buy"));
        loader.addAssessHistory(row(System.currentTimeMillis() + 1, "2019款 奥迪A4L 40 TFSI 时尚型", "奥迪A4L", 111, "sell"));

        AssessHistoryActivity history = start(AssessHistoryActivity.class);
        history.findViewById(R.id.img_search).performClick();
        Intent open = nextStarted(history);
        assertEquals(AssessHisSearchActivity.class.getName(), open.getComponent().getClassName());

        AssessHisSearchActivity search = start(AssessHisSearchActivity.class, open);
        ((EditText) search.findViewById(R.id.et_input)).setText("雅阁");
        // Moves the looper 600 ms forward so any task the typing scheduled within that time runs
        // before the results are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the found valuation", () -> {
            ListView list = results(search);
            return list != null && list.getAdapter() != null && QuickAssessTest.texts(list, new ArrayList<>()).toString().contains("雅阁");
        });
        ListView list = results(search);
        String shown = QuickAssessTest.texts(list, new ArrayList<>()).toString();
        // The second stored row must be filtered out entirely, not just placed after the match.
        assertTrue(shown, !shown.contains("奥迪"));

        // A ListView puts its headers first, so the first data row sits at position
        // getHeaderViewsCount(). With no headers that is 0.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent report = nextStarted(search);
        assertEquals(NewAssessResultActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("assessHistory", report.getStringExtra("from"));
        // The model id 311 stored in the row comes back as the report's model string.
        assertEquals("311", ((BaseAssessInfo) report.getSerializableExtra("assessInfo")).getModel());
    }

    @Test
    public void theAccurateTabFindsTheUsersPricingOrdersAndOffersAnUnpaidOneForPayment() {
        String tel = "13800000306";
        Accounts.signIn(tel);
        // Accounts.order creates an order for this tel on the server with the shared SHEET params.
        // The search must then list this order's id.
        String orderId = Accounts.order(tel, "api/inception/order_authorized/pricing_order_create",
                "mch_type=che300_c2c&params=" + java.net.URLEncoder.encode(AccuratePricingTest.SHEET, java.nio.charset.StandardCharsets.UTF_8));

        // search_type 1 opens the search on the accurate-pricing tab.
        AssessHisSearchActivity search = start(AssessHisSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssessHisSearchActivity.class)
                .putExtra("search_type", 1));
        ((EditText) search.findViewById(R.id.et_input)).setText("卡罗拉");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil("the found order", () -> {
            ListView list = results(search);
            // The order is searched by series name but recognized by its id, so only this test's
            // order satisfies the wait.
            return list != null && QuickAssessTest.texts(list, new ArrayList<>()).toString().contains(orderId);
        });
        ListView list = results(search);
        // The row must show the unpaid state, which is why the click below leads to payment.
        assertTrue(QuickAssessTest.texts(list, new ArrayList<>()).toString().contains("待支付"));

        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent pay = nextStarted(search);
        assertEquals(AccurateDingJiaPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("order_id"));
        assertEquals(AccuratePricingTest.SHEET, pay.getStringExtra("params"));
    }
}
