/*
 * Runs VIN identification end to end. The VIN is entered, a submit starts VinPayActivity with an
 * order id, a cancelled PayTask result is refused, and a paid order with status "9000" finishes
 * the pay screen with RESULT_OK. That result is handed back to VinDiscernActivity, which opens
 * VinResultActivity showing the VIN. The PayTask result status is static and shared, so it is
 * reset after each test. A second test checks that the pay screen's share button reaches the
 * system share sheet.
 */
package jobs.vin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.application.d.OnlineParamsLoader;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.module.vin.VinPayActivity;
import com.ralrevel.toc.module.vin.VinResultActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// VIN model identification: VIN -> order -> pay (refused while unpaid) -> recognition result.
public class VinIdentifyTest extends AppTest {
    static final String VIN = "LSVAB2BM0FN123456";

    /** The payment stand-in answers unpaid again for the tests that follow. */
    @After
    public void unpay() {
        // Without this reset a later test would inherit the "9000" status.
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    @Test
    public void vinOrderShowsTheRecognizedModelOnlyOncePaid() {
        Accounts.signIn("13900000401");
        VinDiscernActivity discern = start(VinDiscernActivity.class);
        ((EditText) discern.findViewById(R.id.et_vin)).setText(VIN);
        TextView tip = discern.findViewById(R.id.tv_tip);
        // The tip starts with "正在" while the brand lookup is running, so a different start means
        // it has answered.
        waitUntil("the brand", () -> !tip.getText().toString().startsWith("正在"));
        ((CheckBox) discern.findViewById(R.id.checkbox)).setChecked(true);
        discern.findViewById(R.id.sell_submit).performClick();
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payIntent = nextStarted(discern);
        assertEquals(VinPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(VIN, payIntent.getStringExtra("vin"));
        String orderId = payIntent.getStringExtra("orderId");

        VinPayActivity pay = start(VinPayActivity.class, payIntent);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        // A cancelled result must give the failure toast and leave the pay screen open.
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
        pay.findViewById(R.id.tv_pay).performClick();
        waitUntil("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // Moves the main looper clock two seconds so delayed work from the refusal runs before the
        // second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The order is marked paid on the StandInServer before the "9000" status is set; the test
        // sets both before the second attempt.
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(R.id.tv_pay).performClick();
        waitUntil("the payment", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent paid = shadowOf(pay).getResultIntent();
        assertEquals(orderId, paid.getStringExtra("order_id"));

        // receiveResult finds the request code under which the pay intent was started and delivers
        // the result to the discern screen as if the pay screen had returned it.
        shadowOf(discern).receiveResult(payIntent, Activity.RESULT_OK, paid);
        waitUntil("the result screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent resultIntent = nextStarted(discern);
        assertEquals(VinResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        VinResultActivity result = start(VinResultActivity.class, resultIntent);
        TextView vin = result.findViewById(R.id.tv_vin);
        waitUntil("the result", () -> vin.getText().length() > 0);
        assertEquals(VIN, vin.getText().toString());
    }

    @Test
    public void shareButtonHandsTheLinkToTheShareSheet() {
        // The online settings list two platforms for the VIN share, so the share board opens first.
        DataLoader.getOnlineInfo();
        waitUntil("the online switches", OnlineParamsLoader.instance::isLoaded);
        Accounts.signIn("13900000414");
        // The order is created directly through Accounts, so this test skips the discern screen.
        String orderId = Accounts.order("13900000414", "api/inception/order_authorized/vin_order_create", "vin=" + VIN);
        VinPayActivity pay = start(VinPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), VinPayActivity.class)
                .putExtra("orderId", orderId).putExtra("vin", VIN).putExtra("price", "9.9"));
        View share = pay.findViewById(R.id.tv_share);
        waitUntil("the share button", () -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no share board", board);
        // Item 0 is the first platform on the share board.
        shadowOf(board).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The share sheet is started for a result, so it is read from the activity's for-result
        // queue.
        ShadowActivity.IntentForResult sheet = shadowOf(pay).getNextStartedActivityForResult();
        assertNotNull("no share sheet", sheet);
        assertEquals(Intent.ACTION_CHOOSER, sheet.intent.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is read from
        // that inner intent.
        String text = sheet.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("VIN码识别车型") && text.contains("source=vinshare"));
    }
}
