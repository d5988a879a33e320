/*
 * Exercises InviteContactsActivity against the server reached through Community. The picked
 * contacts are passed in as a parcelable extra, and inviting them shows the SMS text in a dialog.
 * The share task's points must then appear in the user's score list. A second start without
 * contacts covers the empty case.
 */
package jobs.account;

import android.content.Intent;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.invite.InviteContact;
import com.ralrevel.toc.module.invite.InviteContactsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InviteTest extends AppTest {

    /**
     * Builds a contact with a single phone number, held in a mutable ArrayList rather than the
     * fixed-size list that Arrays.asList returns.
     */
    private static InviteContact contact(String name, String key, String tel) {
        InviteContact c = new InviteContact();
        c.setName(name);
        c.setKey(key);
        c.setTelList(new ArrayList<>(Arrays.asList(tel)));
        return c;
    }

    /** The picked contacts are invited by text; the first invite of the day earns the share task's points. */
    @Test
    public void inviteContactsSendsInvites() {
        Community.signIn("13800000121");
        ArrayList<InviteContact> contacts = new ArrayList<>(Arrays.asList(
                contact("Amy", "A", "13900000001"), contact("Bob", "B", "13900000002")));
        InviteContactsActivity page = start(InviteContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteContactsActivity.class).putParcelableArrayListExtra("contact_list", contacts));
        // The counter text reflects how many contacts were picked, two here, once the extras have
        // been read into the list.
        waitUntil("the contacts", () -> ((TextView) page.findViewById(R.id.tv_invite_count)).getText().toString().equals("已选2人"));

        page.findViewById(R.id.tv_invite_now).performClick();
        waitUntil("the invite", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg) != null);
        String sms = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
        // The SMS itself is the assertion message, so a failure shows what was sent.
        assertTrue(sms, sms.contains("/h5pages/invite?u="));
        // Polled because the points are recorded on the server after the invite. A failing
        // Community.ask is rethrown as an AssertionError, so it fails the test.
        waitUntil("the points", () -> {
            try {
                return Community.ask("score/User_authorized/score_list", "tel", "13800000121").contains("分享");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Started with no contact_list extra, the page has nothing picked, so tapping invite only
        // shows a toast.
        InviteContactsActivity empty = start(InviteContactsActivity.class);
        empty.findViewById(R.id.tv_invite_now).performClick();
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
    }
}
