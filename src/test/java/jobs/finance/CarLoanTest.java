/*
 * Drives the car-owner loan from application to cancellation in one test, with all waiting done by
 * polling through waitUntil. It signs in, opens the loan screen and checks that the phone field is
 * prefilled with the signed-in number. It submits once with the phone cleared to hit validation,
 * then submits with the number restored and waits for the success dialog. It then opens the loan
 * history, cancels the first loan through its confirmation dialog and waits for the row to change.
 * The private helpers read and click dialog content by walking its view tree, because the tests
 * match dialog views by text rather than by id.
 */
package jobs.finance;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.carloan.CarLoanActivity;
import com.ralrevel.toc.module.carloan.CarLoanHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Car-owner loan (apply through the city's channels) and loan history (list, cancel).
public class CarLoanTest extends AppTest {

    @Test
    public void loanIsAppliedForAndThenCancelledInItsHistory() {
        Accounts.signIn("13900000501");
        CarLoanActivity loan = start(CarLoanActivity.class);
        View channels = loan.findViewById(R.id.rl_channel);
        // The channel row starts hidden and becomes visible only once the channels have loaded, so
        // its visibility serves as the ready signal.
        waitUntil("the channels", () -> channels.getVisibility() == View.VISIBLE);
        EditText tel = loan.findViewById(R.id.et_tel);
        assertEquals("13900000501", tel.getText().toString());
        ((CheckBox) loan.findViewById(R.id.tv_agreement)).setChecked(true);

        // With the phone cleared, the click is expected to produce only the phone toast, so the
        // empty-phone check happens before anything is sent.
        tel.setText("");
        loan.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        tel.setText("13900000501");
        // Advancing the main looper clock by one second runs any delayed main-thread work that the
        // first tap queued, before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loan.findViewById(R.id.tv_submit).performClick();
        // The null check comes first because no dialog exists until the submit answer arrives, and
        // texts would then fail on a null dialog.
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("提交成功"));

        CarLoanHistoryActivity history = start(CarLoanHistoryActivity.class);
        TextView handle = waitForRow(history);
        assertEquals("取消贷款", handle.getText().toString());
        handle.performClick();
        // The dialog is read straight after the click without waiting, so this relies on the click
        // showing the confirmation synchronously.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("是否取消贷款申请"));
        // The confirm button is found by its visible text through clickText, not by id.
        clickText(confirm.getWindow().getDecorView(), "是");
        // The view is looked up again on every poll instead of reusing handle, so a row that is
        // rebound after the cancel is still read.
        waitUntil("the cancelled row", () -> "已提交取消申请".equals(((TextView) history.findViewById(R.id.tv_handle_loan)).getText().toString()));
    }

    /**
     * A one-element array lets the lambda store the view it found, because lambdas can only
     * capture effectively final locals; the method returns the view from the poll that first saw
     * it non-null.
     */
    private static TextView waitForRow(CarLoanHistoryActivity history) {
        TextView[] row = new TextView[1];
        waitUntil("the loan row", () -> (row[0] = history.findViewById(R.id.tv_handle_loan)) != null);
        return row[0];
    }

    /**
     * Flattens every TextView in the dialog into one string, each text followed by '|'; for
     * example, a title and one button give "title|button|", so one contains call can search the
     * whole dialog.
     */
    private static String texts(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * The walk is depth-first in child order and, unlike HomeTest.texts, it also includes hidden
     * views.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /**
     * Returns true as soon as one matching view has been clicked, which ends the search; it
     * returns false if no shown TextView has exactly this text. A matching view that is hidden is
     * skipped because of the isShown check.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
