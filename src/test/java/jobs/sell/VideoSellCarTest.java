/*
 * Robolectric test of the path from the home screen's video tab, through its more button, to the
 * find tab's list of video cars for sale, ending in the video player flagged as a sell car. The
 * recursive find looks for a car by its title text among visible views only, because that list
 * fills in after loading. Hidden copies of the same id must also not match. The row containing the
 * matching title then supplies both the price check and the click that starts the player.
 */
package jobs.sell;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeVideoListFragment;
import com.ralrevel.toc.module.video.VideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoSellCarTest extends AppTest {

    /** The first shown text view under v with the given id whose text starts with prefix. */
    private static TextView find(View v, int id, String prefix) {
        // A hidden view's whole subtree is skipped, so a title inside a hidden tab or row is never
        // returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        // A view that matches the id is cast to TextView, so the id must belong to a text view.
        if (v.getId() == id && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup) {
            // The search is depth-first with children in order, so the first visible match in
            // layout order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), id, prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** "more" under the home's video tab opens the video cars for sale (route sell_car_video) in the car-friend circle; a car plays there. */
    @Test
    public void homeVideoMoreOpensTheVideoCarsForSale() {
        NaviActivity a = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "HomeFragment"));
        // The home fragment keeps its bottom list in its child manager under the tag
        // home_car_list.
        Fragment bottom = a.getSupportFragmentManager().findFragmentByTag("HomeFragment").getChildFragmentManager().findFragmentByTag("home_car_list");
        TabLayout tabs = bottom.getView().findViewById(R.id.tab_layout);
        waitUntil("the bottom tabs", () -> tabs.getTabCount() > 1);
        // The tab at index 1 is selected as the video tab. Idling the main looper lets that tab's
        // fragment be attached before its children are searched.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        HomeVideoListFragment videos = null;
        // The loop keeps the last HomeVideoListFragment among the children. If there is none, the
        // next line fails with a NullPointerException.
        for (Fragment f : bottom.getChildFragmentManager().getFragments()) if (f instanceof HomeVideoListFragment) videos = (HomeVideoListFragment) f;
        videos.getView().findViewById(R.id.fl_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment find = a.getSupportFragmentManager().findFragmentByTag("FindFragment");
        assertTrue(find != null && find.isVisible());
        TextView[] car = new TextView[1];
        waitUntil("the video cars for sale", () -> (car[0] = find(find.getView(), R.id.tv_video_sell_title, "朗逸")) != null);
        // The price is read from the title's parent, which holds both texts; the same parent is
        // the clickable row.
        assertEquals("9.60万", ((TextView) ((View) car[0].getParent()).findViewById(R.id.tv_video_sell_price)).getText().toString());
        ((View) car[0].getParent()).performClick();
        Intent play = nextStarted(a);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("isVideoSellCar", false));
    }
}
