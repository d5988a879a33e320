/*
 * Signs a user in, opens the detail of car 1001 and taps the contact button. It then checks that
 * the alert dialog that follows names both the user's number and the car's series. Sign-in runs
 * before the screen starts, so the detail opens with a signed-in user.
 */
package jobs.cars;

import android.app.AlertDialog;
import android.content.Intent;

import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jobs.community.Community;
import jobs.vin.Accounts;
import testsupport.AppTest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SellerContactTest extends AppTest {

    /** A signed-in user asks for the seller's call: the request goes out and the dialog names the user's number. */
    @Test
    public void contactSellerSubmitsTheRequest() {
        Accounts.signIn("13900001234");
        CarDetailActivity detail = start(CarDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("id", "1001"));
        // Waiting on the series name means the detail has loaded before the contact tap.
        waitUntil("the detail", () -> !Community.texts(detail.getWindow().getDecorView(), "奥迪A4L").isEmpty());
        detail.findViewById(R.id.contact_ll).performClick();
        // Idling lets the click's posted work show the dialog before ShadowDialog is asked for the
        // latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The message is also the failure text, so a mismatch prints what the dialog said.
        assertTrue(message, message.contains("13900001234") && message.contains("奥迪A4L"));
    }
}
