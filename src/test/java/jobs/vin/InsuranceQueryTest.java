/*
 * The first test enters a VIN on AccidentActivity, waits for the series lookup reported in the
 * tip, and submits to reach CommonPayActivity with type "6". A pay tap with the SDK answering
 * CANCELLED must show the failure toast and leave the screen open. After the order is set paid and
 * the SDK answers "9000", the screen finishes with RESULT_OK. The query screen, given that result,
 * opens MyOrderActivity with flag "6" and the order id, where the status eventually reads as
 * ready. The second test creates an insurance order directly and checks that its listed row hides
 * the second requery button.
 */
package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.accident.AccidentActivity;
import com.ralrevel.toc.module.accident.AccidentOrderListFragment;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// Insurance/claims query: VIN -> insurance order -> pay (refused while unpaid) -> the order's report list.
public class InsuranceQueryTest extends AppTest {
    static final String VIN = "LFV2A21K8G3040123";

    /** The payment stand-in answers unpaid again for the tests that follow. */
    @After
    public void unpay() {
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    @Test
    public void insuranceOrderOpensItsReportOnlyOncePaid() {
        Accounts.signIn("13900000402");
        AccidentActivity query = start(AccidentActivity.class);
        ((EditText) query.findViewById(R.id.et_vin)).setText(VIN);
        TextView tip = query.findViewById(R.id.tv_tip);
        // The wait ends as soon as the tip stops carrying its pending prefix, whatever the
        // lookup's outcome; that outcome itself is not checked.
        waitUntil("the series", () -> !tip.getText().toString().startsWith("正在"));
        ((CheckBox) query.findViewById(R.id.checkbox)).setChecked(true);
        query.findViewById(R.id.sell_submit).performClick();
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent payIntent = nextStarted(query);
        assertEquals(CommonPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("6", payIntent.getStringExtra("type"));
        String orderId = payIntent.getStringExtra("orderId");

        CommonPayActivity pay = start(CommonPayActivity.class, payIntent);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
        pay.findViewById(R.id.ll_pay).performClick();
        waitUntil("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the pay screen must still be open, because the same screen is paid
        // again below.
        assertFalse(pay.isFinishing());

        // Two seconds of main-looper time pass before the second tap, so work scheduled by the
        // refusal runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(R.id.ll_pay).performClick();
        waitUntil("the payment", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        shadowOf(query).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        Intent report = nextStarted(query);
        assertEquals(MyOrderActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("6", report.getStringExtra("flag"));
        assertEquals(orderId, report.getStringExtra("order_id"));
        MyOrderActivity orders = start(MyOrderActivity.class, report);
        // status may be absent until the list binds a row, hence the null check inside the poll.
        // The first status view found is the one compared.
        waitUntil("the ready report", () -> orders.findViewById(R.id.status) != null
                && "报告已出".contentEquals(((TextView) orders.findViewById(R.id.status)).getText()));
    }

    // An accident order whose requery_status asks for no photos shows no photo-upload button in the order list.
    @Test
    public void insuranceOrderRowOffersNoPhotoUploadUnlessAsked() {
        String tel = "13900000413";
        Accounts.signIn(tel);
        // The order is created with only a VIN, so it has not been paid.
        String orderId = Accounts.order(tel, "api/inception/order_authorized/insurance_order_create", "vin=" + VIN);
        MyOrderActivity orders = start(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("flag", "6"));
        View[] row = new View[1];
        waitUntil("the listed order", () -> (row[0] = accidentRow(orders, orderId)) != null);
        // GONE, not merely INVISIBLE, is required for tv_requery_status_2 on this order's row.
        assertEquals(View.GONE, row[0].findViewById(R.id.tv_requery_status_2).getVisibility());
    }

    /**
     * Looks only in AccidentOrderListFragment instances that have a view, and only at rows the
     * RecyclerView has laid out. A row matches when its tv_order text is exactly the order-number
     * label plus the id. It returns null until that row is bound, and waitUntil retries.
     */
    private static View accidentRow(MyOrderActivity orders, String orderId) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AccidentOrderListFragment) || f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.recyclerview);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView id = list.getChildAt(i).findViewById(R.id.tv_order);
                if (id != null && ("订单号：" + orderId).contentEquals(id.getText())) return list.getChildAt(i);
            }
        }
        return null;
    }
}
