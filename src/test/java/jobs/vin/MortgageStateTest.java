/*
 * Uses PayFlow's steps on MortgageStateActivity. A photographed licence fills in the VIN and
 * plate, a state is chosen from a popup grid, and the submitted order's pay intent must carry the
 * same VIN. The order, of type "28", is refused once and then paid, after which the query screen
 * starts MyOrderActivity.
 */
package jobs.vin;

import android.content.Intent;
import android.widget.GridView;

import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.component.VinEditText;
import com.ralrevel.toc.module.mortgage.MortgageStateActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Mortgage status check: licence photo -> VIN and plate filled -> order -> pay (refused while unpaid) -> the orders.
public class MortgageStateTest extends PayFlow {

    @Test
    public void photographedLicenceFillsTheFormAndThePaidOrderOpensTheOrders() {
        Accounts.signIn("13900000412");
        MortgageStateActivity query = start(MortgageStateActivity.class);
        VinEditText vin = photographLicence(query);
        query.findViewById(R.id.rl_state).performClick();
        waitUntil("the states", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        GridView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_pop);
        // Clicks position 1 with id 1 and no row view. The test does not check which state that
        // entry is.
        states.performItemClick(null, 1, 1);
        Intent payIntent = submitOrder(query);
        assertEquals(vin.getVin(), payIntent.getStringExtra("vin"));

        payRefusedThenPaid(query, payIntent, "28");
        assertEquals(MyOrderActivity.class.getName(), nextStarted(query).getComponent().getClassName());
    }
}
