/*
 * Checks payment and the report for an accurate-pricing order created straight on the server
 * rather than through the form. post sends a form-encoded body to a path under the server base URL
 * and returns the reply text, and the created order fills the payment screen's intent. A cancelled
 * payment must leave the screen open with nothing started. Once StandInServer.setPaid marks the
 * order and the payment result is changed, the report must open with the same params and show the
 * condition labels and non-zero prices.
 */
package jobs.assess;

import android.content.Intent;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import backend.StandInServer;
import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// An accurate-pricing order is paid for (refused while the payment stays unpaid) and its report shows the prices.
public class AccuratePricingTest extends AppTest {
    /**
     * TEL is both the signed-in account and the tel field of the create call, so the order belongs
     * to the user the app is signed in as.
     */
    static final String TEL = "13800000303";
    /**
     * SHEET is the params JSON handed to the payment and report screens. AssessHistorySearchTest
     * reuses it and expects it back unchanged from the order list.
     */
    static final String SHEET = "{\"brand\":\"5\",\"series\":\"51\",\"model\":\"511\",\"city\":\"10\",\"prov\":\"6\",\"reg_date\":\"2020-03\","
            + "\"mile\":\"2.5\",\"color\":\"白色\",\"transfer_times\":\"0\",\"work_state\":\"level_a\",\"interior\":\"level_b\",\"surface\":\"level_a\",\"type\":\"1\",\"car_type\":\"1\"}";

    @Test
    public void theReportOpensOnlyOnceThePricingOrderIsPaid() throws IOException {
        Accounts.signIn(TEL);
        // The order the pricing form creates (its create call, as the form sends it).
        JsonObject order = JsonParser.parseString(post("api/inception/order_authorized/pricing_order_create",
                "tel=" + TEL + "&mch_type=che300_c2c&params=" + URLEncoder.encode(SHEET, "UTF-8"))).getAsJsonObject().getAsJsonObject("data");
        String orderId = order.get("order_id").getAsString();
        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), AccurateDingJiaPayActivity.class)
                .putExtra("order_id", orderId).putExtra("price", order.get("price").getAsString()).putExtra("params", SHEET)
                .putExtra("modelName", "2019款 卡罗拉 1.2T S-CVT GL先锋版").putExtra("fromAssessEntrance", true);

        AccurateDingJiaPayActivity pay = start(AccurateDingJiaPayActivity.class, payIntent);
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        // The payment SDK's result status is fixed before each tap that uses it. Here it is the
        // cancelled status, so the screen must stay open and start no activity.
        PayTask.setResultStatusForTest(PayTask.CANCELLED);
        pay.findViewById(R.id.tv_pay).performClick();
        // The screen shows its messages in its own hint view, not as a toast.
        waitUntil("the refusal", () -> QuickAssessTest.texts(pay.getWindow().getDecorView(), new ArrayList<>()).contains("支付失败"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Both the server's paid state and the SDK status "9000" are set before the second tap,
        // which must then start the report screen.
        StandInServer.setPaid(orderId);
        PayTask.setResultStatusForTest("9000");
        pay.findViewById(R.id.tv_pay).performClick();
        waitUntil("the report screen", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent reportIntent = nextStarted(pay);
        assertEquals(AccuratePriceActivity.class.getName(), reportIntent.getComponent().getClassName());
        assertEquals(SHEET, reportIntent.getStringExtra("params"));

        AccuratePriceActivity report = start(AccuratePriceActivity.class, reportIntent);
        waitUntil("the prices", () -> QuickAssessTest.texts(report.getWindow().getDecorView(), new ArrayList<>()).toString().contains("卡罗拉"));
        String shown = QuickAssessTest.texts(report.getWindow().getDecorView(), new ArrayList<>()).toString();
        // The whole shown text is the failure message, so a miss reports what was on screen. Any "
        // 0.00万元" in it fails the check.
        assertTrue(shown, shown.contains("优，无明显瑕疵") && shown.contains("良，轻微使用痕迹") && !shown.contains(" 0.00万元"));
    }

    /**
     * Opens a connection to the path under the base URL. setDoOutput makes it a POST, the form
     * goes out as a UTF-8 body, and the whole reply is read back as UTF-8. Both streams close
     * through try-with-resources. An error status makes getInputStream throw IOException, which
     * fails the calling test.
     */
    static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StandInServer.PROPERTY) + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }
}
