package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.R;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The common pay screen of an order: refused while the stand-in answers unpaid, paid once the order is set paid. */
abstract class PayFlow extends AppTest {

    /** The payment stand-in answers unpaid again for the tests that follow. */
    @After
    public void unpay() {
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    /** Pays on the common pay screen the query screen started for an order of the type, and hands the result back. */
    static void payRefusedThenPaid(Activity query, Intent payIntent, String type) {
        assertEquals(CommonPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(type, payIntent.getStringExtra("type"));
        payRefusedThenPaid(query, start(CommonPayActivity.class, payIntent), payIntent, R.id.ll_pay);
    }

    /** Pays on the pay screen with its pay button and hands the result back to the query screen. */
    static void payRefusedThenPaid(Activity query, Activity pay, Intent payIntent, int payButton) {
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
        pay.findViewById(payButton).performClick();
        waitUntil("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.setPaid(payIntent.getStringExtra("orderId"));
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(payButton).performClick();
        waitUntil("the payment", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(query).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
    }
}
