/*
 * Checks that a vehicle-history order, created through BusinessMakeOrderHelper with
 * MyOrderActivity as host, appears in the order list opened with flag "7" and shows its VIN there.
 * The helper's callback passes the order id back through a one-element array. The test polls that
 * array with waitUntil before opening the list.
 */
package jobs.vin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.MyOrderActivity;
import com.privetor.data.assess.CarHistoryOrderInfo;
import com.privetor.util.business.BusinessMakeOrderHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertTrue;

// Vehicle history report orders (made through BusinessMakeOrderHelper): the new order is in the history orders tab.
public class CarHistoryOrdersTest extends AppTest {
    static final String VIN = "LHGCR2650E8012345";

    @Test
    public void newHistoryOrderIsListed() {
        Accounts.signIn("13900000405");
        MyOrderActivity host = start(MyOrderActivity.class);
        CarHistoryOrderInfo info = new CarHistoryOrderInfo();
        info.setVin(VIN);
        // A one-element array lets the callback lambda write the id that the test thread polls. It
        // stays null until the callback runs, and a failed order trips the assertTrue inside the
        // callback instead.
        String[] order = new String[1];
        BusinessMakeOrderHelper.INSTANCE.createCarHistoryOrder(host, info, "0", null, (ok, pay, msg) -> {
            assertTrue(msg, ok);
            order[0] = pay.getOrderId();
            return null;
        });
        waitUntil("the order", () -> order[0] != null);

        MyOrderActivity orders = start(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("flag", "7"));
        waitUntil("the listed order", () -> shows(orders.getWindow().getDecorView(), order[0]));
        assertTrue(shows(orders.getWindow().getDecorView(), VIN));
    }

    /**
     * Depth-first search of the view tree for a TextView that is shown and whose text equals the
     * string exactly. Hidden views never match, so a row scrolled out or collapsed is not counted.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
