/*
 * Exercises the quick valuation form on NaviActivity. The pick helper answers the brand, city and
 * date pickers through Robolectric's result queue, the mileage is typed into the EditText, and a
 * submit button is tapped. One test follows a complete form to NewAssessResultActivity and reads
 * the sell price and the saved history. The other steps through the validation toasts in the order
 * the form raises them.
 */
package jobs.assess;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.fragment.QuickAssessFragment;
import com.privetor.fragment.SellAssessFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickAssessTest extends AppTest {

    /**
     * Collects the text of every visible TextView under v, depth first in child order, and skips
     * empty ones; an invisible or gone view hides its whole subtree. Buttons and EditTexts count,
     * since they are TextViews. The same list is filled and returned, so callers pass a fresh one
     * inline.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static QuickAssessFragment quickPage(NaviActivity navi) {
        // The fragment tagged QuickAssessFragment is treated only as a holder: its child fragments
        // are searched for the QuickAssessFragment instance. If no fragment has the tag, the call
        // on the null result throws NullPointerException.
        Fragment assess = navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment");
        for (Fragment f : assess.getChildFragmentManager().getFragments()) {
            if (f instanceof QuickAssessFragment) return (QuickAssessFragment) f;
        }
        throw new AssertionError("no quick page");
    }

    /** Taps a row of the form and answers the picker it opens. */
    static void pick(NaviActivity navi, View row, Intent answer) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a startActivityForResult in two queues. The for-result entry
        // supplies the intent to answer, and the plain entry is drained next, so later nextStarted
        // or peekNextStartedActivity calls see only what a submit button starts.
        ShadowActivity.IntentForResult picker = shadowOf(navi).getNextStartedActivityForResult();
        shadowOf(navi).getNextStartedActivity();
        shadowOf(navi).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A price of the sell page (the page the sell button opens on). */
    static String price(NewAssessResultActivity result, int id) {
        for (Fragment f : result.getSupportFragmentManager().getFragments()) {
            // Returns "" until a SellAssessFragment with a view exists, which is what the waits on
            // a non-empty price rely on.
            if (f instanceof SellAssessFragment && f.getView() != null) return ((TextView) f.getView().findViewById(R.id.sell_car).findViewById(id)).getText().toString();
        }
        return "";
    }

    @Test
    public void modelCityDateAndMileageGiveASellValuation() {
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "QuickAssessFragment"));
        View form = quickPage(navi).getView();
        ModelInfo model = new ModelInfo();
        model.setId(111);
        model.setName("2019款 奥迪A4L 40 TFSI 时尚型");
        // The model's registration years, 2019 to 2021, include the date 2019-08 picked below.
        model.setMinRegYear(2019);
        model.setMaxRegYear(2021);
        pick(navi, form.findViewById(R.id.ll_qcpinpai), new Intent().putExtra("brandId", 1).putExtra("brandName", "奥迪")
                .putExtra("seriesId", 11).putExtra("series_name", "奥迪A4L").putExtra("modelInfo", model));
        pick(navi, form.findViewById(R.id.ll_qccity), new Intent().putExtra("cityName", "南京"));
        pick(navi, form.findViewById(R.id.ll_spshijian), new Intent().putExtra("date", "2019-08"));
        ((EditText) form.findViewById(R.id.xslicheng)).setText("3.2");
        form.findViewById(R.id.sell_submit).performClick();
        waitUntil("the result screen", () -> shadowOf(navi).peekNextStartedActivity() != null);

        Intent next = nextStarted(navi);
        assertEquals(NewAssessResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("selectSell", false));
        NewAssessResultActivity result = start(NewAssessResultActivity.class, next);
        waitUntil("the valuation", () -> !price(result, R.id.price4).isEmpty());
        double individual = Double.parseDouble(price(result, R.id.price4));
        assertTrue(individual > 5 && individual < 32.08);
        // The history entry at index 0 must hold the city, the sell type and the model id 111
        // picked above.
        AssessHistoryInfo saved = DataLoader.getInstance(result).getAssessHistory().get(0);
        assertEquals("南京", saved.getCity());
        assertEquals("sell", saved.getType());
        assertEquals(111, saved.getModelId());
    }

    @Test
    public void theFormStopsAtTheFirstMissingFieldAndRejectsAMileageOfAHundred() {
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "QuickAssessFragment"));
        View form = quickPage(navi).getView();
        form.findViewById(R.id.buy_submit).performClick();
        waitUntil("the model check", () -> ShadowToast.showedToast("请选择车型"));

        ModelInfo model = new ModelInfo();
        model.setId(311);
        model.setName("2018款 雅阁 260TURBO 精英版");
        pick(navi, form.findViewById(R.id.ll_qcpinpai), new Intent().putExtra("brandId", 3).putExtra("seriesId", 31).putExtra("modelInfo", model));
        pick(navi, form.findViewById(R.id.ll_qccity), new Intent().putExtra("cityName", "上海"));
        form.findViewById(R.id.buy_submit).performClick();
        // Brand, model and city are now set but no date, so the date check is the next to fire.
        waitUntil("the date check", () -> ShadowToast.showedToast("请选择首次上牌时间"));

        pick(navi, form.findViewById(R.id.ll_spshijian), new Intent().putExtra("date", "2018-05"));
        ((EditText) form.findViewById(R.id.xslicheng)).setText("100");
        form.findViewById(R.id.buy_submit).performClick();
        waitUntil("the mileage check", () -> ShadowToast.showedToast(navi.getString(R.string.invalid_miles)));
        // A null here shows that the rejected mileage started nothing; pick has already drained
        // the picker starts.
        assertNull(shadowOf(navi).getNextStartedActivity());
    }
}
