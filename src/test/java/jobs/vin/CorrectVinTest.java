package jobs.vin;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.vin.correct_vin.CorrectVinActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// VIN correction: a description and four uploaded photos are reported for the order, and the report is shown again.
public class CorrectVinTest extends AppTest {
    private static final String TEL = "13900000411";

    @Test
    public void correctionWithPhotosIsReportedAndShownAgain() {
        Accounts.signIn(TEL);
        // The order id returned here ties both the submitted correction and its later reload to
        // the same order.
        String order = Accounts.order(TEL, "api/inception/order_authorized/vin_order_create", "vin=" + VinIdentifyTest.VIN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorrectVinActivity.class)
                .putExtra("vin", VinIdentifyTest.VIN).putExtra("order_id", order);
        CorrectVinActivity correct = start(CorrectVinActivity.class, intent);
        assertEquals(VinIdentifyTest.VIN, ((TextView) correct.findViewById(R.id.tv_vin)).getText().toString());
        correct.findViewById(R.id.tv_apply).performClick();
        // The first apply tap happens with nothing filled in, so the toast asking for the
        // correction content is expected.
        assertEquals("请填写纠错内容", ShadowToast.getTextOfLatestToast());

        ((EditText) correct.findViewById(R.id.et_correct_desc)).setText("实际是2020款，不是2019款");
        Photos.pick(correct, R.id.img_drive, Photos.photo(1));
        Photos.pick(correct, R.id.img_car, Photos.photo(2));
        Photos.pick(correct, R.id.img_controller, Photos.photo(3));
        Photos.pick(correct, R.id.img_car_front, Photos.photo(4));
        TextView count = correct.findViewById(R.id.tv_must_num);
        // The counter text is the only sign that all four uploads finished; pick returns once its
        // main-looper work is idle, not when the upload is done.
        waitUntil("the uploads", () -> "必传图片（已上传4/4张）".contentEquals(count.getText()));

        // Moves the main looper's clock on by one second, so delayed main-thread work runs before
        // apply is tapped a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        correct.findViewById(R.id.tv_apply).performClick();
        waitUntil("the answer", () -> "提交成功，我们会尽快核实".equals(ShadowToast.getTextOfLatestToast()));

        CorrectVinActivity again = start(CorrectVinActivity.class, intent);
        EditText desc = again.findViewById(R.id.et_correct_desc);
        // The reopened form fills asynchronously, so the test waits for any text before comparing
        // it with what was entered.
        waitUntil("the report", () -> desc.getText().length() > 0);
        assertEquals("实际是2020款，不是2019款", desc.getText().toString());
        waitUntil("its photos", () -> "必传图片（已上传4/4张）".contentEquals(((TextView) again.findViewById(R.id.tv_must_num)).getText()));
    }
}
