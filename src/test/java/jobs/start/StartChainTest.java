/*
 * Robolectric tests of the launcher screen on a fresh install. It first starts the privacy consent
 * for a result. Only after RESULT_OK, with permissions granted, does it show the skip countdown
 * and then start the main screen with its own extras. Declining keeps the consent open behind a
 * dialog, and a cancelled result finishes the launcher without the main screen. The consent is
 * built from the intent the launcher asked for, and its result is fed back through receiveResult.
 */
package jobs.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privetor.activity.MainActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.index.OnePageIndexActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Splash with the skip countdown, first-run privacy consent: the launcher as a user starts it.
public class StartChainTest extends AppTest {

    /**
     * These permissions are granted before the consent result is fed back, so the countdown step
     * runs with them already held.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Test
    public void firstStartAsksConsentThenCountsDownToTheMainScreen() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragment", "FindFragment").putExtra("router", "che300://open/native/app_home");
        MainActivity splash = start(MainActivity.class, launch);

        ShadowActivity.IntentForResult consentIntent = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull("a fresh install asks for the privacy consent", consentIntent);
        assertEquals(OnePageIndexActivity.class.getName(), consentIntent.intent.getComponent().getClassName());
        OnePageIndexActivity consent = start(OnePageIndexActivity.class, consentIntent.intent);
        consent.findViewById(R.id.tv_go_main).performClick();
        // Tapping go-main sets RESULT_OK and finishes the consent. That code is what the launcher
        // receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(consent.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // receiveResult matches the result to the earlier request by its intent.
        shadowOf(splash).receiveResult(consentIntent.intent, shadowOf(consent).getResultCode(), null);
        TextView skip = splash.findViewById(R.id.tv_skip);
        waitUntil("the skip countdown", () -> skip.getText().toString().startsWith("跳过("));
        // The countdown starts at five seconds.
        assertEquals("跳过(5s)", skip.getText().toString());
        // By the time the countdown shows, DataLoader's online info has been loaded.
        assertEquals("400-555-0100", DataLoader.getOnlineInfo().getConsumerHotline());

        // Six seconds on the main looper's clock run out the five-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = nextStarted(splash);
        assertEquals(NaviActivity.class.getName(), next.getComponent().getClassName());
        // The launcher's fragment and router extras reach the main screen unchanged, and no ad
        // link is added.
        assertEquals("FindFragment", next.getStringExtra("fragment"));
        assertEquals("che300://open/native/app_home", next.getStringExtra("router"));
        assertFalse(next.hasExtra("newADSwitchUri"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningKeepsTheConsentOpenAndAClosedConsentEndsTheSplash() {
        MainActivity splash = start(MainActivity.class);
        ShadowActivity.IntentForResult consentIntent = shadowOf(splash).getNextStartedActivityForResult();
        OnePageIndexActivity consent = start(OnePageIndexActivity.class, consentIntent.intent);
        // Declining does not finish the consent; it shows a dialog instead.
        consent.findViewById(R.id.tv_no_agree).performClick();
        assertFalse(consent.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A cancelled result, as from a closed consent, finishes the launcher.
        shadowOf(splash).receiveResult(consentIntent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        // The loop drains every intent the launcher started, and none may be the main screen.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertFalse(NaviActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
