/*
 * Runs a paid accident-car check end to end: a VIN is typed and accepted, the order opens the pay
 * screen, the payment is made to succeed, and feeding its result back to the query screen must
 * open the order's report. Activities do not pass results to each other here, so the test starts
 * the pay screen from the captured intent and returns its result by hand. The order id read from
 * the pay intent links the server's paid state to the report url.
 */
package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.R;
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleActivity;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Accident-car check: VIN -> accident-car order -> pay -> the order's report page.
public class AccidentCarTest extends AppTest {
    /**
     * Seventeen characters, the length of a VIN.
     */
    static final String VIN = "LGBH52E05KY312345";

    /** The payment stand-in answers unpaid again for the tests that follow. */
    @After
    public void unpay() {
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    @Test
    public void paidAccidentCarOrderOpensItsReport() {
        Accounts.signIn("13900000403");
        AccidentVehicleActivity query = start(AccidentVehicleActivity.class);
        ((EditText) query.findViewById(R.id.et_vin)).setText(VIN);
        TextView tip = query.findViewById(R.id.tv_tip);
        // The VIN is checked after it is typed; the flow continues only once the tip says it can
        // be queried.
        waitUntil("the VIN check", () -> "此车架号可查询".equals(tip.getText().toString()));
        ((CheckBox) query.findViewById(R.id.checkbox)).setChecked(true);
        query.findViewById(R.id.sell_submit).performClick();
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payIntent = nextStarted(query);
        assertEquals(CommonPayActivity.class.getName(), payIntent.getComponent().getClassName());
        // The pay screen receives the order kind as the string 25 together with the order id.
        assertEquals("25", payIntent.getStringExtra("type"));
        String orderId = payIntent.getStringExtra("orderId");

        CommonPayActivity pay = start(CommonPayActivity.class, payIntent);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        // Both the server's paid state and the PayTask answer are set before the tap, because the
        // tap starts the payment immediately.
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(R.id.ll_pay).performClick();
        waitUntil("the payment", pay::isFinishing);

        // The pay screen's result goes back under the same intent that started it, matching the
        // query screen's request.
        shadowOf(query).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        waitUntil("the report", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent report = nextStarted(query);
        assertEquals(SimpleWebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report url ends with the order id.
        assertTrue(report.getStringExtra("url"), report.getStringExtra("url").endsWith("/" + orderId));
    }
}
