/*
 * Runs the buy-car tab inside NaviActivity, with the home city saved through DataLoader
 * beforehand. The tests cover listing the city's cars, the sort popup, and a price picked during a
 * reload. The tab's private loading flag and carInfos list are read by reflection, so a test can
 * wait for a load to end and compare exact car ids rather than only what the RecyclerView has laid
 * out.
 */
package jobs.cars;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.data.DataLoader;
import com.privetor.fragment.CarFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyCarTabTest extends AppTest {

    /**
     * Uses the same walk as the quick form's helper: the text of visible, non-empty TextViews,
     * depth first, with a hidden view hiding everything below it.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Searches depth first and also looks into each fragment's child manager; the first
     * CarFragment found wins, and null means there is none in the whole tree.
     */
    private static CarFragment carTab(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            CarFragment found = f instanceof CarFragment ? (CarFragment) f : carTab(f.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }

    private static boolean loading(CarFragment tab) {
        try {
            // Reads the private field by name; if the field is renamed, the
            // ReflectiveOperationException becomes an AssertionError that fails the test.
            java.lang.reflect.Field loading = CarFragment.class.getDeclaredField("loading");
            loading.setAccessible(true);
            return loading.getBoolean(tab);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<com.privetor.data.CarInfo> cars(CarFragment tab) {
        try {
            java.lang.reflect.Field cars = CarFragment.class.getDeclaredField("carInfos");
            cars.setAccessible(true);
            // The list is copied, so the ids read from it are a snapshot and not the tab's live
            // list; the cast is unchecked.
            return new ArrayList<>((List<com.privetor.data.CarInfo>) cars.get(tab));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the first view under row that takes clicks (the row's content). */
    static boolean clickRowOf(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickRowOf(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** The buy-car tab lists the used cars of the home city, and a car opens its detail. */
    @Test
    public void buyCarTabListsUsedCars() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment");
        NaviActivity navi = start(NaviActivity.class, intent);
        RecyclerView list = navi.findViewById(com.caltevio.activity.R.id.car_list);
        waitUntil("the used cars", () -> texts(list, new ArrayList<>()).toString().contains("奥迪A4L 2019款 40 TFSI 时尚型"));
        View car = null;
        // The row is the child whose texts include the title as a whole entry. The loop has no
        // break, so the last matching child is taken. If no child matches, car stays null and
        // texts throws a NullPointerException on it.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i), new ArrayList<>()).contains("奥迪A4L 2019款 40 TFSI 时尚型")) car = list.getChildAt(i);
        List<String> row = texts(car, new ArrayList<>());
        // The price must be an exact entry, while the city may sit inside a longer text.
        assertTrue(row.toString(), row.contains("21.80万") && row.toString().contains("南京"));

        clickRowOf(car);
        Intent detail = nextStarted(navi);
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("id"));
    }

    /** The sort menu names each sort; the one picked becomes the sort label and orders the list. */
    @Test
    public void sortMenuNamesEachSort() {
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment"));
        RecyclerView list = navi.findViewById(com.caltevio.activity.R.id.car_list);
        // the tab drops a sort picked while a page still loads, as a user waits for the list to settle
        CarFragment tab = carTab(navi.getSupportFragmentManager());
        waitUntil("the used cars", () -> list.getChildCount() > 0 && !loading(tab));
        navi.findViewById(com.caltevio.activity.R.id.lin_sort).performClick();
        // The sort menu is the latest PopupWindow that Robolectric recorded for the application.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> names = texts(menu, new ArrayList<>());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("默认排序", "性价比高", "最新发布", "价格最高", "价格最低", "里程最短", "车龄最短")));

        Community.text(menu, "价格最低").performClick();
        // Tapping an entry renames the sort label at once; the list itself is waited on below.
        assertEquals("价格最低", ((TextView) navi.findViewById(com.caltevio.activity.R.id.tv_sort)).getText().toString());
        // the list comes again, cheapest first (南京: 9.60万 before 21.80万)
        waitUntil("the cheapest car first", () -> {
            String rows = texts(list, new ArrayList<>()).toString();
            // The check also passes when the dearer car is not among the rows shown.
            return rows.contains("9.60万") && (!rows.contains("21.80万") || rows.indexOf("9.60万") < rows.indexOf("21.80万"));
        });
    }

    /** A price picked while the list still loads filters the list once that load ends. */
    @Test
    public void aPricePickedWhileTheListLoadsFiltersTheList() {
        DataLoader loader = DataLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "上海");
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "CarFragment"));
        RecyclerView list = navi.findViewById(com.caltevio.activity.R.id.car_list);
        CarFragment tab = carTab(navi.getSupportFragmentManager());
        waitUntil("the cars of 上海", () -> texts(list, new ArrayList<>()).toString().contains("23.90万") && !loading(tab));
        // the home city becomes 南京, and the price is picked while its list loads
        loader.save(RuntimeEnvironment.getApplication(), "HomeLeftTopCityName", "南京");
        // Saving the new home city starts the reload right away, so the tab is already loading
        // when the price is picked.
        assertTrue(loading(tab));
        navi.findViewById(com.caltevio.activity.R.id.lin_price).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.privetor.activity.R.id.rb_price4).performClick();
        // 南京 has cars 1001 (21.80万), 1002 (12.50万), 1003 (9.60万) and 1004 (14.20万); 5-10万 leaves 1003
        waitUntil("the cars of 5-10万", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // time passes while the list loads
            List<String> ids = new ArrayList<>();
            for (com.privetor.data.CarInfo car : cars(tab)) ids.add(car.getCarID());
            // The load must have ended and the tab's list must be exactly 1003. A price lost
            // during the load would leave all four cars, and fails here.
            return !loading(tab) && ids.equals(Arrays.asList("1003"));
        });
    }
}
