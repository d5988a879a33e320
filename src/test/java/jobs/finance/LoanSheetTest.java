/*
 * Fills the detailed loan sheet and submits it twice. The first submit is made with nothing filled
 * in, to see the name refusal. The second comes after every text field has been typed and every
 * selector row picked. The sheet opens with the model, channel and city code as extras, and the
 * test then expects the backend's loan history to hold that model name and channel. type sets text
 * directly. pick opens a row's selector dialog and clicks an item by position, which relies on
 * each row opening the newest dialog.
 */
package jobs.finance;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.caltevio.activity.LoanSheetActivity;
import com.caltevio.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// Loan sheet: the owner's detailed loan form is checked field by field and, complete, lands in the loan history.
public class LoanSheetTest extends AppTest {

    @Test
    public void completeSheetIsSubmittedAndEmptyNameIsRefused() throws Exception {
        Community.signIn("13900000502");
        // The model name and channel given here are what the history check at the end searches
        // for.
        LoanSheetActivity sheet = start(LoanSheetActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoanSheetActivity.class)
                .putExtra("modelId", 311).putExtra("modelName", "260TURBO 精英版").putExtra("channel", "银行车主贷").putExtra("cityCode", 10));

        // With the form empty, the name is the field the refusal names, so the name check comes
        // first.
        sheet.findViewById(R.id.loan_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        type(sheet, R.id.et_name, "张三");
        type(sheet, R.id.et_age, "35");
        type(sheet, R.id.et_tel, "13900000502");
        type(sheet, R.id.et_id_num, "32010219880101123X");
        type(sheet, R.id.et_year, "3");
        type(sheet, R.id.et_month, "5");
        type(sheet, R.id.et_salary, "8000");
        type(sheet, R.id.et_quota, "50000");
        type(sheet, R.id.et_duration, "24");
        // The positions are indexes into each selector's list; a list that is shorter than the
        // index makes performItemClick fail.
        pick(sheet, R.id.lin_salary_way, 0);
        pick(sheet, R.id.lin_fund, 0);
        pick(sheet, R.id.lin_security, 1);
        pick(sheet, R.id.lin_car_type, 0);

        sheet.findViewById(R.id.loan_submit).performClick();
        waitUntil("the notice", () -> ShadowDialog.getLatestDialog() != null
                && Community.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已成功提交贷款申请") != null);
        // Passing the history text as the assert message shows what the backend returned if the
        // check fails.
        String history = Community.ask("loan/history_list", "tel", "13900000502");
        assertTrue(history, history.contains("260TURBO 精英版") && history.contains("银行车主贷"));
    }

    private static void type(LoanSheetActivity sheet, int id, String text) {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    /** Opens a selector row and picks the item at pos from the shared selector list. */
    private static void pick(LoanSheetActivity sheet, int row, int pos) {
        sheet.findViewById(row).performClick();
        // The newest dialog is assumed to be the selector that this click opened.
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView list = selector.findViewById(R.id.list);
        assertNotNull(list);
        // The item click passes a null view and uses pos as both position and id, so the list's
        // listener gets no row view.
        list.performItemClick(null, pos, pos);
    }
}
