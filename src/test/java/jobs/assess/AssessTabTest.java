/*
 * Opens the navigation screen on the valuation tab and checks its three page titles, the served
 * rate and the history button. The history intent carries no flag on the first page and acc on the
 * second. dump prints a view tree to standard output, one indented line per view.
 */
package jobs.assess;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AssessTabTest extends AppTest {

    @Test
    public void valuationTabShowsItsThreePagesTheServedRateAndOpensTheHistoryOfThePageShown() {
        Accounts.signIn("13800000301");
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "QuickAssessFragment"));
        View tab = navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment").getView();
        String shown = QuickAssessTest.texts(tab, new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("免费估值") && shown.contains("精准定价") && shown.contains("车况定价"));
        // The rate text is filled in after start, so it is awaited, and only the 98% part is
        // checked.
        waitUntil("the served rate", () -> ((TextView) tab.findViewById(R.id.tv_rate)).getText().toString().contains("98%"));

        tab.findViewById(R.id.icon1).performClick();
        Intent history = nextStarted(navi);
        assertEquals(AssessHistoryActivity.class.getName(), history.getComponent().getClassName());
        // On the first page the history intent has no flag extra at all.
        assertNull(history.getStringExtra("flag"));
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        tab.findViewById(R.id.icon1).performClick();
        assertEquals("acc", nextStarted(navi).getStringExtra("flag"));
    }

    /**
     * Each line gives the view's class, its resource entry name, a hidden mark when not VISIBLE
     * and, for a TextView, its text. Children are printed after their parent with one more space
     * of indent.
     */
    public static void dump(View v, String ind) {
        String id = "";
        // A view with no id, or whose id has no resource name, prints an empty id, because the
        // lookup error is caught and ignored.
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), ind + " ");
    }
}
