/*
 * Requests the fine-location permission on the login screen with a remembered result under a key,
 * answers it as refused, then requests it again under the same key and checks that neither a
 * rationale nor a system request follows. answer is shared with LocationTest, which uses it to
 * answer the city picker's request. It must be called after the request has been started, because
 * it takes the next started activity-for-result.
 */
package jobs.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.branerio.permission.PermissionRequest;
import com.branerio.permission.R;
import com.privetor.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A permission asked for the first time is explained first; a remembered refusal is not asked again.
public class PermissionTest extends AppTest {

    /** The system's answer to the permission request the screen made last. */
    static void answer(Activity screen, boolean granted, String... permissions) {
        // Idling first lets the request posted by the rationale's confirm actually start, so
        // getNextStartedActivityForResult finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        int[] results = new int[permissions.length];
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED; every listed
        // permission gets the same answer.
        for (int i = 0; i < results.length; i++) results[i] = granted ? 0 : -1;
        // Granting in the shadow application makes later permission checks agree with the result
        // sent back.
        if (granted) shadowOf(screen.getApplication()).grantPermissions(permissions);
        // The answer comes back through the activity-result path, carrying the names and results
        // under PackageManager's permission-request extra keys.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedLocationIsExplainedOnceAndThenRememberedWithoutAsking() {
        LoginActivity screen = start(LoginActivity.class);
        List<String> outcome = new ArrayList<>();
        PermissionRequest.with(screen, Manifest.permission.ACCESS_FINE_LOCATION).rememberResult().key("key_m7_location")
                .request(() -> outcome.add("granted"), denied -> outcome.add("denied " + denied));
        Dialog rationale = ShadowDialog.getLatestDialog();
        // The rationale's content text must mention the location permission before the system is
        // asked.
        assertTrue(((TextView) rationale.findViewById(R.id.txt_content)).getText().toString().contains("定位权限"));
        rationale.findViewById(R.id.btn_confirm).performClick();
        answer(screen, false, Manifest.permission.ACCESS_FINE_LOCATION);
        // The denied callback receives the list of refused permissions, which is why the outcome
        // prints as a nested list.
        assertEquals("[denied [android.permission.ACCESS_FINE_LOCATION]]", outcome.toString());

        PermissionRequest.with(screen, Manifest.permission.ACCESS_FINE_LOCATION).rememberResult().key("key_m7_location")
                .request(() -> outcome.add("granted"), denied -> outcome.add("denied again"));
        assertEquals("denied again", outcome.get(1));
        // The latest dialog is still the first rationale, so the second request showed none; no
        // request activity was started either, and only the denied callback ran.
        assertSame(rationale, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
