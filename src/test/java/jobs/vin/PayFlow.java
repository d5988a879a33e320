/*
 * Shared steps for pay-flow tests, built on AppTest's start, nextStarted and waitUntil.
 * photographLicence and submitOrder bring a query screen up to the pay intent it starts.
 * payRefusedThenPaid then taps pay twice: first with the SDK answering CANCELLED, then with the
 * order set paid and the SDK answering "9000". It hands the finished pay screen's result back to
 * the query screen. The @After resets the SDK answer so each test starts unpaid.
 */
package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltevio.activity.comstoncamera.VinCameraActivity;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.R;
import com.privetor.component.VinEditText;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common pay screen of an order: refused while the stand-in answers unpaid, paid once the order is set paid. */
abstract class PayFlow extends AppTest {

    /** The payment stand-in answers unpaid again for the tests that follow. */
    @After
    public void unpay() {
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    /** The licence photo of a query screen's photo slot: the VIN and plate are filled and the VIN is checked. */
    static VinEditText photographLicence(Activity query) {
        // Camera and storage are granted before the photo slot is tapped, since a camera screen is
        // expected to start next.
        Photos.grantCamera();
        query.findViewById(R.id.layout_photo).performClick();
        // Whatever the query screen started next is launched as VinCameraActivity and used to take
        // the picture.
        Photos.shoot(start(VinCameraActivity.class, nextStarted(query)));
        VinEditText vin = query.findViewById(R.id.et_vin);
        // Seventeen characters means a full VIN has been read into the field. The plate and the
        // VIN check are only looked at after that.
        waitUntil("the licence to be read", () -> vin.getVin().length() == 17);
        assertTrue(((TextView) query.findViewById(R.id.et_car_plate)).getText().toString().startsWith("苏A"));
        TextView tip = query.findViewById(R.id.tv_tip);
        waitUntil("the VIN check", () -> "此车架号可查询".equals(tip.getText().toString()));
        return vin;
    }

    /** Agrees to the terms and submits the query screen's order; the pay screen it starts. */
    static Intent submitOrder(Activity query) {
        ((CheckBox) query.findViewById(R.id.checkbox)).setChecked(true);
        query.findViewById(R.id.sell_submit).performClick();
        // Peeks without removing, so nextStarted can still take the intent it returns.
        waitUntil("the pay screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted(query);
    }

    /** Pays on the common pay screen the query screen started for an order of the type, and hands the result back. */
    static void payRefusedThenPaid(Activity query, Intent payIntent, String type) {
        assertEquals(CommonPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(type, payIntent.getStringExtra("type"));
        // The common pay screen is started from the very intent it was given and paid with its
        // ll_pay button.
        payRefusedThenPaid(query, start(CommonPayActivity.class, payIntent), payIntent, R.id.ll_pay);
    }

    /** Pays on the pay screen with its pay button and hands the result back to the query screen. */
    static void payRefusedThenPaid(Activity query, Activity pay, Intent payIntent, int payButton) {
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        // Set explicitly even though @After also resets it, so the refusal holds whatever an
        // earlier step in the test set.
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
        pay.findViewById(payButton).performClick();
        waitUntil("the refusal", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // Two seconds of main-looper time pass between the taps, so work the refusal scheduled
        // runs before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The order id comes from the pay intent's orderId extra and is set paid before the SDK
        // reports success. A missing extra would pass null to setPaid.
        StandInServer.setPaid(payIntent.getStringExtra("orderId"));
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(payButton).performClick();
        waitUntil("the payment", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(query).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
    }
}
