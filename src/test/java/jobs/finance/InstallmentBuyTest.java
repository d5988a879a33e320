/*
 * Walks the installment-buy credit quiz and the loan application that follows it. The activity
 * opens with a city extra and first waits until the network hint is gone and the start panel is
 * visible. The test answers two questions, checks that the next button stays disabled until an
 * answer is chosen, and reads the approval rate that results. It then applies through the dialog,
 * which is prefilled with the phone, and confirms the city in the loan history from the backend.
 * tap idles the main looper after each click, so asserts can follow a click directly.
 */
package jobs.finance;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltevio.activity.InstallmentBuyActivity;
import com.caltevio.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Installment buy: the credit quiz gives the approval rate, then the instalment loan is applied for.
public class InstallmentBuyTest extends AppTest {
    /**
     * This one number signs in, is expected in the application dialog's field and is the key for
     * the history query.
     */
    private static final String TEL = "13900000504";

    @Test
    public void quizGivesTheRateAndTheLoanIsAppliedFor() throws Exception {
        Community.signIn(TEL);
        // The city extra is what the final history check looks for, so the two must stay the same.
        InstallmentBuyActivity buy = start(InstallmentBuyActivity.class, new Intent(RuntimeEnvironment.getApplication(), InstallmentBuyActivity.class)
                .putExtra("last_class_name", "HomeFragment").putExtra("city", "南京"));
        waitUntil("the quiz", () -> buy.findViewById(R.id.netHintView).getVisibility() == View.GONE
                && buy.findViewById(R.id.installment_buy_start).getVisibility() == View.VISIBLE);
        tap(buy, R.id.tv_start);
        assertEquals("1.你的月收入", text(buy, R.id.ib_test_titlename));
        TextView next = buy.findViewById(R.id.ib_test_next);
        // Before any answer is picked, the next button is not clickable.
        assertFalse(next.isClickable());

        // Picking an answer makes next clickable; the assert below checks that.
        tap(buy, R.id.ib_rg4_rb3);
        assertTrue(next.isClickable());
        tap(buy, R.id.ib_test_next);
        assertEquals("2.是否有房产", text(buy, R.id.ib_test_titlename));
        tap(buy, R.id.ib_rg2_rb1);
        // On the second question the next button shows the result label, so this quiz ends after
        // two questions.
        assertEquals("立即查看结果", next.getText().toString());
        tap(buy, R.id.ib_test_next);
        waitUntil("the rate", () -> buy.findViewById(R.id.installment_buy_result).getVisibility() == View.VISIBLE);
        // The rate shown comes from the two answers picked above.
        assertEquals("70%", text(buy, R.id.tv_percent));

        tap(buy, R.id.visibility_apply);
        View apply = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(TEL, ((TextView) apply.findViewById(R.id.remark_edit)).getText().toString());
        apply.findViewById(R.id.remark_completed).performClick();
        // The success text is searched in the newest dialog, which replaces the application dialog
        // once the answer arrives.
        waitUntil("the answer", () -> Community.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请成功") != null);
        // The history is read from the backend, not from the screen, so this shows that the
        // application was stored with its city.
        assertTrue(Community.ask("loan/history_list", "tel", TEL).contains("南京"));
    }

    private static String text(InstallmentBuyActivity buy, int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs the work that the click posted to the main thread, so the next
     * assert sees its result.
     */
    private static void tap(InstallmentBuyActivity buy, int id) {
        buy.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
