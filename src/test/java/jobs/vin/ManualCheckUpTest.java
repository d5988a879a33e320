package jobs.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privetor.activity.R;
import com.ralrevel.toc.module.vin.VinCalibrationPayActivity;
import com.ralrevel.toc.module.vin.correct_vin.ManualCheckUpActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Manual VIN check: four different photos are uploaded (the same photo twice is refused), the check is ordered and paid, and the page closes.
public class ManualCheckUpTest extends AppTest {
    private static final String TEL = "13900000410";

    /**
     * Puts the SDK's status back to CANCELLED so a later test does not begin with payments
     * succeeding.
     */
    @After
    public void unpay() {
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
    }

    @Test
    public void photosAreUploadedAndTheCheckIsOrderedAndPaid() {
        Accounts.signIn(TEL);
        String vinOrder = Accounts.order(TEL, "api/inception/order_authorized/vin_order_create", "vin=" + VinIdentifyTest.VIN);
        ManualCheckUpActivity check = start(ManualCheckUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManualCheckUpActivity.class).putExtra("order_id", vinOrder));
        check.findViewById(R.id.tv_commit).performClick();
        assertEquals("请上传行驶证照片", ShadowToast.getTextOfLatestToast());

        // Each photo is picked once the one before has landed, as a user sees the count go up.
        int[] slots = {R.id.img_drive, R.id.img_car, R.id.img_controller, R.id.img_car_front};
        // The last entry repeats photo 1 so the commit below meets the duplicate refusal. photo(n)
        // draws the same picture for the same n.
        int[] photos = {1, 2, 3, 1};
        TextView count = check.findViewById(R.id.tv_must_num);
        for (int i = 0; i < slots.length; i++) {
            Photos.pick(check, slots[i], Photos.photo(photos[i]));
            // For i = 0 the expected counter reads 1/4 and for i = 3 it reads 4/4. Each pick must
            // raise it by one before the next pick starts.
            String uploaded = "必传图片（已上传" + (i + 1) + "/4张）";
            waitUntil(uploaded, () -> uploaded.contentEquals(count.getText()));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        check.findViewById(R.id.tv_commit).performClick();
        assertEquals("请勿将同一张照片重复上传", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) check.findViewById(R.id.upload_view_car_front)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("必传图片（已上传3/4张）", count.getText().toString());
        Photos.pick(check, R.id.img_car_front, Photos.photo(4));
        waitUntil("the new upload", () -> "必传图片（已上传4/4张）".contentEquals(count.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        check.findViewById(R.id.tv_commit).performClick();
        Intent[] next = new Intent[1];
        // The started intent is kept in the array, because getNextStartedActivity removes it and
        // it is needed again for the pay screen and the result.
        waitUntil("the pay screen", () -> (next[0] = shadowOf(check).getNextStartedActivity()) != null);
        assertEquals(VinCalibrationPayActivity.class.getName(), next[0].getComponent().getClassName());
        String orderId = next[0].getStringExtra("extra_order_id");
        // The pay screen gets its order under extra_order_id, which must be present and non-empty.
        assertFalse(orderId.isEmpty());

        VinCalibrationPayActivity pay = start(VinCalibrationPayActivity.class, next[0]);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        // Unlike PayFlow, this pays on the first try with tv_pay: the order is set paid and the
        // SDK set to "9000" before the only tap.
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(R.id.tv_pay).performClick();
        waitUntil("the payment", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(check).receiveResult(next[0], Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the result is delivered and pending work has run, the check screen must have called
        // finish.
        assertTrue(check.isFinishing());
    }
}
