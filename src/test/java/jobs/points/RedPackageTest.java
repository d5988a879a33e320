/*
 * Checks the red packet dialog on the order list opened after paying. packet finds the
 * RedPackageDialog fragment after idling the main looper and returns null once it is gone. For an
 * unpaid order, tapping the packet closes the dialog and starts nothing. For an order paid through
 * Accounts.pay, the same tap starts a chooser whose inner intent carries the share text.
 */
package jobs.points;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Red packet share: the order list opened after paying offers a red packet for the order, shared on to WeChat.
public class RedPackageTest extends AppTest {
    /**
     * One account is used for both the unpaid and the paid order.
     */
    private static final String TEL = "13900000601";

    @Test
    public void paidOrderRedPacketIsSharedAndUnpaidOneIsNot() {
        Accounts.signIn(TEL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String unpaid = Accounts.order(TEL, "api/inception/order_authorized/insurance_order_create", "vin=LSVAB2BR5FN654321");
        MyOrderActivity orders = openAfterPay(unpaid);
        DialogFragment packet = packet(orders);
        assertNotNull(packet);
        packet.getView().findViewById(R.id.iv_content).performClick();
        waitUntil("the dialog closed", () -> packet(orders) == null);
        // The unpaid order's tap only closes the dialog, so no activity is queued.
        assertNull(shadowOf(orders).getNextStartedActivity());

        String paid = Accounts.order(TEL, "api/inception/order_authorized/insurance_order_create", "vin=LSVAB2BR5FN654322");
        Accounts.pay(TEL, paid);
        MyOrderActivity after = openAfterPay(paid);
        packet(after).getView().findViewById(R.id.iv_content).performClick();
        Intent[] share = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one the
        // lambda polled.
        waitUntil("the share", () -> (share[0] = shadowOf(after).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, share[0].getAction());
        // ACTION_CHOOSER wraps the real share intent in EXTRA_INTENT.
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("送你一个拼手气红包！"));
    }

    /** The order list as the insurance-record pay screen opens it once paid: its tab and the order. */
    private static MyOrderActivity openAfterPay(String orderId) {
        return start(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
                .putExtra("flag", "6").putExtra("order_id", orderId));
    }

    private static DialogFragment packet(MyOrderActivity orders) {
        // Idling first lets pending fragment transactions run, so an added or removed dialog is
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag("RedPackageDialog");
        // A fragment found by its tag but no longer added, as after a dismiss, counts as gone.
        return d == null || !d.isAdded() ? null : d;
    }
}
