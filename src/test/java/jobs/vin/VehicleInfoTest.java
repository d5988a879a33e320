/*
 * Runs the vehicle info check through the PayFlow helpers. The licence photo fills the form, and
 * the submitted order's pay intent must carry the VIN shown in the form. After payment is first
 * refused and then accepted, the query screen must start a web view activity for the report.
 */
package jobs.vin;

import android.content.Intent;

import com.privetor.activity.R;
import com.privetor.component.VinEditText;
import com.ralrevel.toc.module.carinfo.CarInfoActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Vehicle info verification: licence photo -> VIN and plate filled -> order -> pay (refused while unpaid) -> the report.
public class VehicleInfoTest extends PayFlow {

    @Test
    public void photographedLicenceFillsTheFormAndThePaidOrderOpensItsReport() {
        Accounts.signIn("13900000411");
        CarInfoActivity query = start(CarInfoActivity.class);
        VinEditText vin = photographLicence(query);
        Intent payIntent = submitOrder(query);
        // The VIN is read back from the field itself, so whatever the photo filled in is what the
        // order must carry.
        assertEquals(vin.getVin(), payIntent.getStringExtra("vin"));

        payRefusedThenPaid(query, payIntent, "27");
        waitUntil("the report", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SimpleWebViewActivity.class.getName(), nextStarted(query).getComponent().getClassName());
    }
}
