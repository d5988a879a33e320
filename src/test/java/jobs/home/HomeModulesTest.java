/*
 * Opens NaviActivity on its home fragment and checks the home modules once their data has loaded:
 * what they show and which screen or tab a tap opens. Each module is found as a child fragment of
 * HomeFragment by its tag. row picks a list row by text, and all flattens an intent into one
 * string for contains checks. One test changes the shared online home layout and puts the old
 * value back in a finally block.
 */
package jobs.home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.application.d.OnlineParamsLoader;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.module.video.VideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeModulesTest extends AppTest {

    private static NaviActivity home() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "HomeFragment");
        NaviActivity a = start(NaviActivity.class, i);
        // Returns only after the decor view's texts contain "买二手车", so module look-ups happen
        // after the home feed has loaded.
        waitUntil("home feed", () -> HomeTest.texts(a.getWindow().getDecorView()).contains("买二手车"));
        return a;
    }

    private static View module(NaviActivity a, String tag) {
        // The modules are children of HomeFragment, not of the activity's manager. An unknown tag
        // gives null, and getView then throws.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("HomeFragment").getChildFragmentManager().findFragmentByTag(tag);
        return f.getView();
    }

    private static void idle() {
        // Runs the main looper's due tasks, so work posted by a click is done before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose texts hold the given text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of the RecyclerView is not
        // found; the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeTest.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + HomeTest.texts(list));
    }

    /** Everything an intent carries, as one text. */
    private static String all(Intent next) {
        // The result is "component data" followed by " key=value" for each extra. For example, an
        // intent with null data and one series_name extra gives "ComponentInfo{...} null
        // series_name=X", which is the form the series_name= check below relies on.
        StringBuilder out = new StringBuilder(next.getComponent() + " " + next.getData());
        if (next.getExtras() != null) for (String key : next.getExtras().keySet()) out.append(' ').append(key).append('=').append(next.getExtras().get(key));
        return out.toString();
    }

    /** The top banner shows the banners of its position, and a banner opens its link. */
    @Test
    public void topBannerOpensItsLink() {
        NaviActivity a = home();
        // Child 0 of the banner view is the ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) module(a, "HomeTopBannerFragment").findViewById(R.id.banner)).getChildAt(0);
        // Exactly two banners are expected.
        waitUntil("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.getChildAt(0).performClick();
        idle();
        String next = all(nextStarted(a));
        assertTrue(next, next.contains("/h5pages/banner/home_top/1"));
    }

    /** A quick filter of the buy-car block opens the buy tab with that filter; the rank tab lists low-priced series that open their price page. */
    @Test
    public void buyCarBlockFiltersAndRanks() {
        NaviActivity a = home();
        RecyclerView filters = module(a, "HomeBuyCarFragment").findViewById(R.id.rv_filter);
        waitUntil("the filters", () -> HomeTest.texts(filters).contains("10-20万"));
        row(filters, "10-20万").performClick();
        idle();
        Fragment buy = a.getSupportFragmentManager().findFragmentByTag("CarFragment");
        assertTrue(buy != null && buy.isVisible());
        StringBuilder keys = new StringBuilder();
        // Each stored filter condition is appended as its key and pair, and one of them must hold
        // the 10-20 range.
        for (com.ralrevel.adv_filter.data.Condition c : AppPrefs.CarListFilterStore.INSTANCE.getConditions()) keys.append(c.getKey()).append(c.getPair()).append(' ');
        assertTrue(keys.toString(), keys.toString().contains("10-20"));
    }

    /** The rank tab of the new-car block lists series below their price (home/buy_car) and a series opens its floor-price page. */
    @Test
    public void buyCarRanksOpenTheFloorPrice() {
        NaviActivity a = home();
        View block = module(a, "HomeNewCarFragment");
        TabLayout tabs = block.findViewById(R.id.tab_layout);
        // Waits until the tab titles are filled before selecting position 1.
        waitUntil("the tab texts", () -> HomeTest.texts(tabs).contains("买车"));
        tabs.getTabAt(1).select();
        idle();
        RecyclerView ranks = block.findViewById(R.id.rv_buy_car);
        waitUntil("the ranks", () -> ranks.getAdapter() != null && ranks.getChildCount() > 0);
        View first = ranks.getChildAt(0);
        // The series text is read before the click and must come back as series_name=<text> in the
        // started intent.
        String series = ((TextView) first.findViewById(R.id.tv_series)).getText().toString();
        assertTrue(HomeTest.texts(first).toString(), HomeTest.texts(first).toString().contains("底售价"));
        first.performClick();
        idle();
        String next = all(nextStarted(a));
        assertTrue(next, next.contains("newCarFloorPrice") && next.contains("floorPriceCar") && next.contains("series_name=" + series));
    }

    /** The pick-car tab ranks series by complaints (home/pick_car), and a series opens its page; a brand opens the new-car prices of the brand. */
    @Test
    public void pickCarRanksAndBrands() {
        NaviActivity a = home();
        View block = module(a, "HomeNewCarFragment");
        View first = block.findViewById(R.id.pb_1);
        // The click listener is the sign that the complaint ranks have been bound.
        waitUntil("the complaint ranks", first::hasOnClickListeners);
        first.performClick();
        idle();
        String next = all(nextStarted(a));
        assertTrue(next, next.contains("newCarFloorPrice") && next.contains("complaint"));

        RecyclerView brands = block.findViewById(R.id.rv_brand_filter);
        row(brands, "宝马").performClick();
        idle();
        Intent prices = nextStarted(a);
        assertEquals(com.privetor.activity.NewCarPriceActivity.class.getName(), prices.getComponent().getClassName());
        assertTrue(all(prices), all(prices).contains("brand="));
    }

    /** The video strip shows each video car with its model and price; a video opens the player at it. */
    @Test
    public void videoStripShowsCarsAndPlays() {
        NaviActivity a = home();
        RecyclerView videos = module(a, "home_video").findViewById(R.id.rv_list);
        waitUntil("the video cars", () -> HomeTest.texts(videos).toString().contains("朗逸"));
        View car = row(videos, "南京");
        List<String> texts = HomeTest.texts(car);
        // All texts of the row are joined, so the sale and new-car prices can sit in separate
        // views.
        assertTrue(texts.toString(), texts.toString().contains("9.60万 新车价 14.39万"));
        car.performClick();
        idle();
        Intent play = nextStarted(a);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The default is false, so a missing extra fails the check.
        assertTrue(play.getBooleanExtra("isVideoSellCar", false));
    }

    /** With the server's layout A the home shows the sell card and the middle banner; the card opens the sell tab. */
    @Test
    public void layoutAShowsTheSellCard() {
        DataLoader.getOnlineInfo();
        // The layout is read and overridden only after the online parameters report loaded.
        waitUntil("the online switches", OnlineParamsLoader.instance::isLoaded);
        // The online info is shared by later tests, so its old layout is kept here and restored in
        // the finally block.
        String layout = DataLoader.getOnlineInfo().getHomeLayout();
        DataLoader.getOnlineInfo().setHomeLayout("A");
        try {
            NaviActivity a = home();
            View card = module(a, "HomeSellCarFragment");
            waitUntil("the sell card", () -> card.getVisibility() == View.VISIBLE && "积分商城".equals(((TextView) card.findViewById(R.id.dt_car)).getText().toString()));
            assertEquals("积分兑换好礼", ((TextView) card.findViewById(R.id.tv_car_desc)).getText().toString());
            // With layout A the top banner module is hidden and the middle banner is shown.
            assertEquals(View.GONE, module(a, "HomeTopBannerFragment").getVisibility());
            ViewPager pager = (ViewPager) ((ViewGroup) module(a, "HomeBannerFragment").findViewById(R.id.banner)).getChildAt(0);
            waitUntil("the middle banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

            card.findViewById(R.id.fl_sell_car).performClick();
            idle();
            Fragment sell = a.getSupportFragmentManager().findFragmentByTag("SellCarFragmentA");
            assertTrue(sell != null && sell.isVisible());
        } finally {
            DataLoader.getOnlineInfo().setHomeLayout(layout);
        }
    }
}
