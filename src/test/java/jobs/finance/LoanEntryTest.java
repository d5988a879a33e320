/*
 * Checks that a paid accurate-pricing report shows a working loan entry and passes the report's
 * car to the loan screen. The test signs in, creates a pricing order from the sheet JSON, pays it
 * and opens the report with the same sheet. It waits for the entry, clicks it and reads the intent
 * that was started. The ids expected in that intent come from the sheet: model 511, series 51 and
 * city 10, which arrive as strings in the JSON and are read as ints.
 */
package jobs.finance;

import android.content.Intent;
import android.view.View;

import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.ralrevel.toc.module.carloan.CarLoanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Loan entry on reports: the accurate-pricing report offers the city's car-owner loan, opened with the report's car.
public class LoanEntryTest extends AppTest {
    private static final String TEL = "13900000503";
    /**
     * The sheet is used twice: URL-encoded as the order's params value, and raw as the report's
     * params extra. Changing its ids means changing the expected extras below.
     */
    private static final String SHEET = "{\"brand\":\"5\",\"series\":\"51\",\"model\":\"511\",\"city\":\"10\",\"prov\":\"6\",\"reg_date\":\"2020-03\","
            + "\"mile\":\"2.5\",\"color\":\"白色\",\"transfer_times\":\"0\",\"work_state\":\"level_a\",\"interior\":\"level_b\",\"surface\":\"level_a\",\"type\":\"1\",\"car_type\":\"1\"}";

    @Test
    public void pricingReportOpensTheLoanWithItsCar() throws Exception {
        Accounts.signIn(TEL);
        // The sheet is URL-encoded because it travels as the value of a form-encoded body.
        String order = Accounts.order(TEL, "api/inception/order_authorized/pricing_order_create",
                "mch_type=che300_c2c&params=" + URLEncoder.encode(SHEET, "UTF-8"));
        // The order is paid before the report opens.
        Accounts.pay(TEL, order);
        AccuratePriceActivity report = start(AccuratePriceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccuratePriceActivity.class).putExtra("params", SHEET));
        View loan = report.findViewById(R.id.tv_loan);
        // Both visibility and a click listener are required, so the click is never made on an
        // entry that shows but has no handler yet.
        waitUntil("the loan entry", () -> loan.getVisibility() == View.VISIBLE && loan.hasOnClickListeners());
        loan.performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(CarLoanActivity.class.getName(), next.getComponent().getClassName());
        // With 0 as the default, a missing extra fails the assert instead of throwing.
        assertEquals(511, next.getIntExtra("model_id", 0));
        assertEquals(51, next.getIntExtra("series_id", 0));
        assertEquals(10, next.getIntExtra("city_id", 0));
    }
}
