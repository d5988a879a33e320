/*
 * Drives the start-up popups on the main navigation screen and checks their order. Once the online
 * switches are loaded and the window gains focus, the privacy notice must show first. Only after
 * it is agreed to does the update dialog fragment appear, with the new version in its title. The
 * private helpers walk a dialog's view tree depth-first, either gathering every TextView's text or
 * clicking the first view whose text matches exactly, so the test finds labels without knowing
 * layout ids.
 */
package jobs.start;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privetor.activity.MainActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Start-up popups (privacy re-check, then the update check).
public class StartupPopupsTest extends AppTest {

    @Test
    public void privacyThenUpdateRunInTurn() {
        NaviActivity navi = start(NaviActivity.class);
        MainActivity.loadOnlineParams(navi); // the switches the splash loads name the privacy policy's version
        waitUntil("the online switches", () -> DataLoader.getOnlineInfo().getPrivacyAgreementVersion() > 0);
        // Focus is handed over only after the wait above, so the start-up checks compare against
        // the loaded policy version rather than an unloaded zero.
        navi.onWindowFocusChanged(true);
        // the privacy policy's version is newer than the one agreed to: it is asked again first
        waitUntil("the privacy notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(texts(privacy).contains("隐私政策"));
        clickText(privacy, "同意");
        // Agreeing is what lets the chain move on; the update dialog is then found by its fragment
        // tag rather than through ShadowDialog.
        waitUntil("the update dialog",
                () -> navi.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment") != null);
        DialogFragment update = (DialogFragment) navi.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        assertEquals("发现新版本 3.5.2", ((TextView) update.getDialog().findViewById(com.ralrevel.update.R.id.sdk_update_tv_title)).getText().toString());
    }

    private static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View v, StringBuilder out) {
        // Buttons are TextViews too, so button labels land in the gathered text, one per line.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static boolean clickText(android.view.View v, String text) {
        // contentEquals compares characters only, so styled text still matches; the result is
        // performClick's, which is true only when a click listener ran.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // The search stops at the first click that took effect; a matching view with no
            // listener does not end it.
            for (int i = 0; i < g.getChildCount(); i++) if (clickText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void clickText(Dialog dialog, String text) {
        // The label doubles as the failure message, so a missing button is named in the report.
        assertTrue(text, clickText(dialog.getWindow().getDecorView(), text));
    }
}
