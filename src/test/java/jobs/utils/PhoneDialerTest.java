/*
 * Taps contact on the about screen twice: cancelling the confirm dialog must start nothing, while
 * confirming must start a dial intent for the hotline. askToCall opens a fresh confirm dialog each
 * time and checks that its message carries the number.
 */
package jobs.utils;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caltevio.activity.AboutWeActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// "contact us" asks to confirm the hotline, then opens the dialer with it; a cancel dials nothing.
public class PhoneDialerTest extends AppTest {

    private static Dialog askToCall(AboutWeActivity about) {
        about.findViewById(R.id.ll_call).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().contains("400-555-0100"));
        return confirm;
    }

    @Test
    public void hotlineIsDialledOnlyAfterTheUserConfirms() {
        AboutWeActivity about = start(AboutWeActivity.class);
        askToCall(about).findViewById(R.id.cancel).performClick();
        // getNextStartedActivity removes what it returns, so the later nextStarted can only see
        // the intent started by the confirm.
        assertNull(shadowOf(about).getNextStartedActivity());

        askToCall(about).findViewById(R.id.sure).performClick();
        Intent dial = nextStarted(about);
        // ACTION_DIAL only fills in the dialer and places no call, so no call permission is
        // involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());
    }
}
