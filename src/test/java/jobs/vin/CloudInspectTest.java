/*
 * Taps the two options of CloudInspectActivity. The second option only reveals the not-yet-open
 * hint in net_hint. The first opens a confirm dialog; its confirm button leads to the success
 * message. Dialogs are reached through ShadowDialog.getLatestDialog and searched by label, because
 * their buttons are found only by text.
 */
package jobs.vin;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevio.activity.CloudInspectActivity;
import com.caltevio.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

// Cloud inspection: the accident-exclusion inspection is applied for; the full inspection is not open yet.
public class CloudInspectTest extends AppTest {

    @Test
    public void accidentInspectionIsAppliedFor() {
        Accounts.signIn("13900000408");
        CloudInspectActivity inspect = start(CloudInspectActivity.class);
        inspect.findViewById(R.id.second_ll).performClick();
        assertTrue(shows(inspect.findViewById(R.id.net_hint), "很抱歉，此业务尚未开通，开通后将第一时间通知您"));

        inspect.findViewById(R.id.first_ll).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(click(confirm.getWindow().getDecorView(), "确认申请"));
        // getLatestDialog is read again on each poll, so a dialog shown after the confirm click is
        // the one searched rather than the confirm dialog held above.
        waitUntil("the answer", () -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请成功，请等待客服人员致电"));
    }

    /**
     * Clicks the first TextView, depth-first, whose text is exactly the label, and returns what
     * performClick returned. Unlike shows in the other tests, neither search here checks
     * visibility.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
