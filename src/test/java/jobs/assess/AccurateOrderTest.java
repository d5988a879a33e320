/*
 * Drives the accurate-pricing page inside the quick-assess screen of NaviActivity with
 * Robolectric. Picker screens are answered through QuickAssessTest.pick and popup choices through
 * choose, and the main looper is idled after each tap so posted UI work runs before the next
 * look-up. One test checks three things: a form missing a choice stops with a toast, a full form
 * starts AccurateDingJiaPayActivity with an order id and a JSON params sheet, and a second submit
 * reopens that same order from a dialog. The other test destroys the screen right after submit and
 * expects no uncaught exception on the test thread.
 */
package jobs.assess;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.data.ModelInfo;
import com.privetor.fragment.accuratedingjia.AccurateAssessFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The accurate-pricing form, filled in, creates a pricing order of the car and opens its payment.
public class AccurateOrderTest extends AppTest {

    /**
     * Needs a NaviActivity started with the "QuickAssessFragment" fragment extra; otherwise the
     * tag look-up gives null and getView throws. It turns the ViewPager to page 1 without a smooth
     * scroll and idles so the pager attaches that page. It then returns the first child fragment
     * that is an AccurateAssessFragment, and throws AssertionError if none is attached.
     */
    static AccurateAssessFragment accuratePage(NaviActivity navi) {
        Fragment assess = navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment");
        ((ViewPager) assess.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : assess.getChildFragmentManager().getFragments()) {
            if (f instanceof AccurateAssessFragment) return (AccurateAssessFragment) f;
        }
        throw new AssertionError("no accurate page");
    }

    /** Picks the row at index of the popup the last tap opened (a grid or a list). */
    static void choose(View row, int index) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest popup of the whole application, so the row tap must open one;
        // otherwise this is null or a popup left from an earlier choose.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();
        // The content is measured at an exact 1080 px width and at most 1920 px height and then
        // laid out by hand. A GridView has no child views and a RecyclerView has no view holders
        // until layout, so without this both look-ups below would return null.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        GridView grid = content.findViewById(R.id.gv_pop);
        // The popup holds either a GridView gv_pop or a RecyclerView rv_selected_list, and the
        // grid is tried first. An index past the laid-out rows gives a null child here.
        if (grid != null) {
            grid.performItemClick(grid.getChildAt(index), index, 0);
        } else {
            RecyclerView list = content.findViewById(R.id.rv_selected_list);
            // findViewHolderForAdapterPosition returns null for a row outside the laid-out height,
            // and that would throw here.
            list.findViewHolderForAdapterPosition(index).itemView.performClick();
        }
        // Runs the work the selection posted before the caller reads or taps the form again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFilledFormCreatesThePricingOrderAndOpensItsPayment() {
        Accounts.signIn("13800000305");
        NaviActivity navi = start(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "QuickAssessFragment"));
        View form = accuratePage(navi).getView();
        // The model id 511 comes back as the "model" field of the params sheet. The registration
        // range 2019 to 2021 contains the first-registration date 2020-03 picked below.
        ModelInfo model = new ModelInfo();
        model.setId(511);
        model.setName("2019款 卡罗拉 1.2T S-CVT GL先锋版");
        model.setMinRegYear(2019);
        model.setMaxRegYear(2021);
        // Brand, series and model arrive in one result intent, with the ModelInfo above as the
        // modelInfo extra.
        QuickAssessTest.pick(navi, form.findViewById(R.id.ll_qcpinpai), new Intent().putExtra("brandId", 5).putExtra("brandName", "丰田")
                .putExtra("seriesId", 51).putExtra("series_name", "卡罗拉").putExtra("modelInfo", model));
        QuickAssessTest.pick(navi, form.findViewById(R.id.ll_qccity), new Intent().putExtra("cityName", "南京"));
        QuickAssessTest.pick(navi, form.findViewById(R.id.ll_spshijian), new Intent().putExtra("date", "2020-03"));
        ((EditText) form.findViewById(R.id.xslicheng)).setText("2.5");
        // The params checked after payment is opened expect colour row 1 as "白色" and work row 0 as
        // "level_a".
        choose(form.findViewById(R.id.ll_color), 1);
        choose(form.findViewById(R.id.ll_buy_times), 0);
        choose(form.findViewById(R.id.ll_work), 0);
        choose(form.findViewById(R.id.ll_trim), 1);

        // The first missing choice stops the form before any order is made.
        form.findViewById(R.id.sell_submit).performClick();
        // The paint row is the one left unset, so its toast is the one expected.
        waitUntil("the surface check", () -> ShadowToast.showedToast("请选择外观状况"));
        // A null next activity shows that no payment screen was started.
        assertNull(shadowOf(navi).getNextStartedActivity());

        choose(form.findViewById(R.id.ll_paint), 0);
        // The checkbox is set through its row lin_check, and only when unchecked, so the step does
        // not depend on its default.
        if (!((CheckBox) form.findViewById(R.id.checkbox)).isChecked()) {
            form.findViewById(R.id.lin_check).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        form.findViewById(R.id.sell_submit).performClick();
        // peek leaves the intent queued, so nextStarted on the next line still gets it.
        waitUntil("the payment screen", () -> shadowOf(navi).peekNextStartedActivity() != null);
        Intent pay = nextStarted(navi);
        assertEquals(AccurateDingJiaPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("order_id").length() > 0);
        // The params extra is a JSON object in a string, parsed with Gson.
        JsonObject sheet = JsonParser.parseString(pay.getStringExtra("params")).getAsJsonObject();
        assertEquals("511", sheet.get("model").getAsString());
        // The city is expected as "10" even though the picker gave only the name "南京".
        assertEquals("10", sheet.get("city").getAsString());
        assertEquals("白色", sheet.get("color").getAsString());
        assertEquals("level_a", sheet.get("work_state").getAsString());
        assertEquals("level_b", sheet.get("interior").getAsString());

        // The same car again makes no second order: the unpaid one is offered for payment.
        form.findViewById(R.id.sell_submit).performClick();
        // A dialog alone is not enough, because the latest dialog may be an older one; its texts
        // must also contain the unpaid-order wording.
        waitUntil("the unpaid-order prompt", () -> ShadowDialog.getLatestDialog() != null
                && QuickAssessTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).toString().contains("未支付订单"));
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(prompt, "前去支付");
        Intent again = nextStarted(navi);
        assertEquals(AccurateDingJiaPayActivity.class.getName(), again.getComponent().getClassName());
        // The order id is the same as that of the first payment intent, so no second order was
        // made.
        assertEquals(pay.getStringExtra("order_id"), again.getStringExtra("order_id"));
    }

    @Test
    public void leavingBeforeTheOrderCheckAnswersDropsTheAnswer() {
        Accounts.signIn("13800000317");
        // The controller is built here rather than through start so the test can drive pause, stop
        // and destroy itself.
        ActivityController<NaviActivity> main = Robolectric.buildActivity(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)
                .putExtra("fragment", "QuickAssessFragment")).setup().visible();
        NaviActivity navi = main.get();
        View form = accuratePage(navi).getView();
        ModelInfo model = new ModelInfo();
        model.setId(511);
        model.setName("2019款 卡罗拉 1.2T S-CVT GL先锋版");
        QuickAssessTest.pick(navi, form.findViewById(R.id.ll_qcpinpai), new Intent().putExtra("brandId", 5).putExtra("brandName", "丰田")
                .putExtra("seriesId", 51).putExtra("series_name", "卡罗拉").putExtra("modelInfo", model));
        QuickAssessTest.pick(navi, form.findViewById(R.id.ll_qccity), new Intent().putExtra("cityName", "南京"));
        QuickAssessTest.pick(navi, form.findViewById(R.id.ll_spshijian), new Intent().putExtra("date", "2020-03"));
        ((EditText) form.findViewById(R.id.xslicheng)).setText("2.5");
        // Every popup row gets row 0, paint included, so submit passes the form checks this time.
        for (int row : new int[]{R.id.ll_color, R.id.ll_buy_times, R.id.ll_work, R.id.ll_trim, R.id.ll_paint}) choose(form.findViewById(row), 0);
        if (!((CheckBox) form.findViewById(R.id.checkbox)).isChecked()) form.findViewById(R.id.lin_check).performClick();

        // The user starts the pricing and leaves the screen before the order check answers. On a
        // device an uncaught exception ends the app; here it is kept to be seen.
        List<Throwable> crashes = new ArrayList<>();
        // The handler belongs only to the current thread, and the finally block sets it back to
        // null so later tests fall back to the default handling.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            form.findViewById(R.id.sell_submit).performClick();
            // The activity is torn down right after submit, before the order check's reply is
            // handled.
            main.pause().stop().destroy();
            // The wait condition ignores app state and only passes the wall clock 3000 ms ahead,
            // which gives the reply time to arrive and run its callback.
            long later = System.currentTimeMillis() + 3000;
            waitUntil("the answer to have come", () -> System.currentTimeMillis() > later);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // The crash list is the message, so any caught exception shows in the failure.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /**
     * Walks the view tree depth first and clicks each TextView whose text equals the given text
     * exactly. The return ends only the current branch, so every matching view in the tree gets
     * clicked.
     */
    static void tap(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tap(((ViewGroup) v).getChildAt(i), text);
    }
}
