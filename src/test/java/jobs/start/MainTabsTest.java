/*
 * Robolectric tests of the main screen's tabs: which fragment is current, whether it is visible,
 * and which tab label is highlighted orange. The current tab is read through getCurrentFragmentTag
 * and the fragment stored under that tag, so each check ties tag, fragment class and visibility
 * together. Tabs change by taps on the bar, by the fragment start extra, and by a new intent
 * carrying showFragment. Back from another tab returns home instead of closing the activity.
 */
package jobs.start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.fragment.AssessFragment;
import com.privetor.fragment.NewCarFragment;
import com.ralrevel.toc.module.find.FindFragment;
import com.ralrevel.toc.module.home.v2.HomeV2Fragment;
import com.ralrevel.toc.module.sellcar.SellCarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The main tabs: by the start extra, by tapping the tab bar, by a new intent, and back to home.
public class MainTabsTest extends AppTest {

    /**
     * The test fails unless a fragment exists under the current tag and is visible, so callers can
     * use the result without a null check.
     */
    private static Fragment shown(NaviActivity navi) {
        Fragment f = navi.getSupportFragmentManager().findFragmentByTag(navi.getCurrentFragmentTag());
        assertTrue(navi.getCurrentFragmentTag() + " is shown", f != null && f.isVisible());
        return f;
    }

    /**
     * The highlight is read as the label's current text color and compared with the orange color
     * resource.
     */
    private static int colorOf(NaviActivity navi, int id) {
        return ((TextView) navi.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchAndBackGoesHome() {
        NaviActivity navi = start(NaviActivity.class);
        assertTrue(shown(navi) instanceof HomeV2Fragment);
        int orange = ContextCompat.getColor(navi, R.color.orange);
        assertEquals(orange, colorOf(navi, R.id.tv_home));

        navi.findViewById(R.id.foot_assess).performClick();
        waitUntil("the assess tab", () -> "QuickAssessFragment".equals(navi.getCurrentFragmentTag()));
        assertTrue(shown(navi) instanceof AssessFragment);
        assertEquals(orange, colorOf(navi, R.id.footer_assess_text));
        // The home label loses its orange once another tab is chosen.
        assertFalse(orange == colorOf(navi, R.id.tv_home));
        // The home fragment stays in the manager but is no longer visible.
        assertFalse(navi.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());

        // The buy-car tab's view id comes from a different R class than the other tabs.
        navi.findViewById(com.caltevio.activity.R.id.ll_car).performClick();
        waitUntil("the buy-car tab", () -> shown(navi) instanceof NewCarFragment);
        navi.findViewById(R.id.foot_sell).performClick();
        waitUntil("the sell tab", () -> shown(navi) instanceof SellCarFragment);
        assertEquals(orange, colorOf(navi, R.id.footer_sell_text));
        navi.findViewById(R.id.rl_foot_find).performClick();
        waitUntil("the find tab", () -> shown(navi) instanceof FindFragment);

        // From a non-home tab, back returns to home and leaves the activity running.
        navi.onBackPressed();
        waitUntil("home again", () -> "HomeFragment".equals(navi.getCurrentFragmentTag()));
        assertTrue(shown(navi) instanceof HomeV2Fragment);
        assertFalse(navi.isFinishing());
    }

    @Test
    public void everyShownTabOfTheBarSwitchesTheTab() {
        NaviActivity navi = start(NaviActivity.class);
        ViewGroup bar = navi.findViewById(R.id.root_bar);
        int shownTabs = 0;
        // Every tap must change the current tag, so a tab must never be tapped while it is
        // current. Walking from the last child back to the first avoids tapping the start tab
        // first, when that tab is the first child.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            View tab = bar.getChildAt(i);
            // Hidden children are skipped and not counted.
            if (tab.getVisibility() != View.VISIBLE) continue;
            String before = navi.getCurrentFragmentTag();
            tab.performClick();
            waitUntil("tab " + i + " to switch from " + before, () -> !before.equals(navi.getCurrentFragmentTag()));
            shownTabs++;
        }
        // Exactly five visible tabs must each switch the screen.
        assertEquals(5, shownTabs);
    }

    @Test
    public void startAndNewIntentPickTheTab() {
        // The activity is built with an ActivityController so the same instance can receive
        // newIntent afterwards.
        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "SellCarFragmentA")).setup().visible();
        NaviActivity navi = controller.get();
        // The sell tab's fragment is added under the tag given in the fragment extra.
        waitUntil("the sell tab", () -> navi.getSupportFragmentManager().findFragmentByTag("SellCarFragmentA") != null);
        assertTrue(shown(navi) instanceof SellCarFragment);

        // In the running activity, the showFragment extra picks the tab, rather than fragment.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("showFragment", "FindFragment"));
        waitUntil("the find tab", () -> "FindFragment".equals(navi.getCurrentFragmentTag()));
        assertTrue(shown(navi) instanceof FindFragment);
    }
}
