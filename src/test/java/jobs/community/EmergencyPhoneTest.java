/*
 * Opens the emergency-number screen and waits for the road-assistance line to show. It checks the
 * insurer list, then clicks the first insurer and checks the confirm dialog's text. Confirming
 * must start a dial intent for the insurer's number.
 */
package jobs.community;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.caltevio.activity.EmergencyPhoneActivity;
import com.privetor.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class EmergencyPhoneTest extends AppTest {

    // The emergency numbers list the server's road-assistance and insurer lines; an insurer's line is dialled after a confirm.
    @Test
    public void insurerLineIsDialledAfterConfirm() {
        EmergencyPhoneActivity phones = start(EmergencyPhoneActivity.class);
        View root = phones.getWindow().getDecorView();
        waitUntil("the numbers", () -> text(root, "24小时道路救援") != null);
        ListView insurers = phones.findViewById(R.id.lv_insurance);
        assertNotNull(text(insurers, "保险报案"));
        // The first insurer row is clicked with its own view, and the confirm dialog must show the
        // number to dial, question mark included.
        insurers.performItemClick(insurers.getChildAt(0), 0, 0);
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打电话95500转1?"));
        // The sure button belongs to the dialog's layout, so it is looked up on the dialog, not on
        // the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Intent dial = nextStarted(phones);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // In a tel URI the comma is a dialling pause, which places the 1 after the main number as
        // the 转1 of the dialog.
        assertEquals(Uri.parse("tel:95500,1"), dial.getData());
    }
}
