/*
 * Checks that the home tab shows its feed, that the title bar's city picker reloads that feed for
 * the chosen city, and that the sell card switches to the sell tab. The static texts helpers
 * collect the texts of the visible views under a view, depth-first, and HomeModulesTest and
 * HomePopupsTest also use them for their text checks. The waits poll those collected texts until
 * known feed strings appear.
 */
package jobs.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.os.Looper;

import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    static void texts(View v, List<String> out) {
        // A view that is not visible is skipped together with its whole subtree, so texts inside a
        // hidden container are never collected.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Returns the texts in depth-first order, so the result can be used for contains checks or
     * printed in assert messages.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    /** The home tab loads home/info and its modules show it (top buttons, dealers), and the bottom feed lists cars. */
    @Test
    public void homeTabShowsFeedOfThePickedCity() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "HomeFragment");
        NaviActivity a = start(NaviActivity.class, i);
        View root = a.getWindow().getDecorView();
        // Both texts are required because the first comes from the modules and the second from the
        // city-specific content.
        waitUntil("home feed", () -> texts(root).contains("买二手车") && texts(root).contains("金陵优选二手车"));
        // The bottom list view only exists once the car list has loaded.
        waitUntil("bottom car list", () -> a.findViewById(R.id.car_up) != null);

        // The title bar's city opens the city picker; the picked city reloads the feed for it.
        a.findViewById(R.id.tv_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is started for a result, so it is read as an intent-for-result.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GetAllCityActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The result is fed back with the same intent, which Robolectric pairs with the request,
        // and the picked city is passed under cityName.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("cityName", "上海"));
        // The feed title changes to the picked city only after the reload, so this waits for it.
        waitUntil("the feed of the picked city", () -> texts(root).contains("上海二手车"));
        assertEquals("上海", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
    }

    /** The home "sell my car" card switches to the sell tab. */
    @Test
    public void sellCardOpensTheSellTab() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "HomeFragment");
        NaviActivity a = start(NaviActivity.class, i);
        waitUntil("home feed", () -> texts(a.getWindow().getDecorView()).contains("买二手车"));
        a.findViewById(R.id.rl_sell_car).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sell card switches to the fragment tagged SellCarFragmentA rather than starting an
        // activity, and its title is checked below.
        androidx.fragment.app.Fragment sell = a.getSupportFragmentManager().findFragmentByTag("SellCarFragmentA");
        assertTrue(sell != null && sell.isVisible());
        assertEquals("卖车", ((TextView) sell.getView().findViewById(R.id.title)).getText().toString());
    }
}
