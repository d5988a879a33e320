/*
 * Tests the model picker. An order is created on the server for a fixed VIN, and the picker is
 * started with two model ids, that order id and the VIN. Tapping the second model must start the
 * result screen carrying the same order id and VIN. The Config qualifier gives a taller screen so
 * that both rows are laid out.
 */
package jobs.vin;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.vin.VinResultActivity;
import com.ralrevel.toc.module.vin.VinSelectModelActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Pick model by config: of the models a VIN matches, the one picked settles the order's model and opens its result.
@Config(qualifiers = "h900dp")  // the model list sits below a 204dp config grid
public class VinSelectModelTest extends AppTest {
    static final String VIN = "LFV3A23C1K3012345";

    @Test
    public void pickedModelSettlesTheOrder() {
        Accounts.signIn("13900000406");
        // The order is created on the server first, so the picker is given an order id that the
        // server knows.
        String orderId = Accounts.order("13900000406", "api/inception/order_authorized/vin_order_create", "vin=" + VIN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VinSelectModelActivity.class)
                .putExtra("models", "111,112").putExtra("order_id", orderId).putExtra("vin", VIN);
        VinSelectModelActivity select = start(VinSelectModelActivity.class, intent);
        RecyclerView models = select.findViewById(R.id.rv_model);
        // getChildCount counts only attached rows, so it reaches 2 only once both models are laid
        // out below the grid.
        waitUntil("the models", () -> models.getChildCount() == 2);
        // Child 1 is the second of the two laid-out rows.
        models.getChildAt(1).performClick();
        waitUntil("the result", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent result = shadowOf(select).getNextStartedActivity();
        assertEquals(VinResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(orderId, result.getStringExtra("order_id"));
        assertEquals(VIN, result.getStringExtra("vin"));
    }
}
