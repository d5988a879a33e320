package jobs.community;

import android.view.View;

import com.branerio.library.RefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.topic.VideoListBean;
import com.ralrevel.toc.helper.AppCheckManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the main screen through a full lifecycle and opens the Find tab once the app check has
 * ended. It waits for the use-car page and then the circle tab's topics. Finally it reads every
 * topic of the enclosing RefreshLayout's adapter to check the first column's topics are there and
 * another column's are not. The checks sit in shows, so the finally block tears the activity down
 * whether they pass or fail.
 */
public class FindTest extends AppTest {

    // The Find tab opens on the use-car page (its oil filter loaded); the car-friend circle lists its first column's topics.
    @Test
    public void findTabShowsCarFriendCircleWithTopicsOfTheFirstColumn() {
        // The main screen is closed at the end: an open one stays registered (AppManager) for later tests.
        ActivityController<NaviActivity> main = Robolectric.buildActivity(NaviActivity.class).setup().visible();
        try {
            shows(main.get());
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static void shows(NaviActivity navi) {
        // The Find tab is clicked only after AppCheckManager reports the check as off.
        waitUntil("the home answer that ends app check", () -> !AppCheckManager.INSTANCE.getAppCheckEnabled());
        navi.findViewById(R.id.rl_foot_find).performClick();
        View root = navi.getWindow().getDecorView();
        waitUntil("the use-car page's oil filter", () -> text(root, "92#") != null);
        TabLayout tabs = navi.findViewById(R.id.tablayout);
        assertEquals("车友圈", tabs.getTabAt(0).getText().toString());
        // Clicking the tab's view goes through the same path as a user tap, rather than selecting
        // the tab in code.
        tabs.getTabAt(0).view.performClick();
        waitUntil("the circle's topics", () -> text(root, "冬天热车要多久") != null);
        // Climbs from the topic title to the enclosing RefreshLayout, whose adapter holds every
        // loaded topic, not only the rows on screen. Reaching the root without one throws
        // ClassCastException.
        View list = text(root, "冬天热车要多久");
        while (!(list instanceof RefreshLayout)) list = (View) list.getParent();
        List<String> titles = new ArrayList<>();
        for (Object topic : ((RefreshLayout) list).getAdapter().getItems()) titles.add(((VideoListBean) topic).title);
        assertTrue(titles.toString(), titles.containsAll(List.of("冬天热车要多久", "二手车过户需要哪些材料")));
        // 十万预算买什么二手车 belongs to another column, so its absence shows the circle lists only its
        // first column's topics.
        assertFalse("a topic of another column", titles.contains("十万预算买什么二手车"));
    }
}
