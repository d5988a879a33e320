/*
 * Makes the active network look like Wi-Fi, opens the update screen and follows its dialog through
 * finding, downloading and installing a release. The download runs on DownloadManager's shadow:
 * the test reads the single enqueued request by the id the update code keeps, marks it successful
 * and sends the completion broadcast itself. It then checks the dialog title and the install
 * intent.
 */
package jobs.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralrevel.toc.module.message.MessageUpdateActivity;
import com.ralrevel.update.R;
import com.ralrevel.update.model.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The update check finds the newer release, the dialog downloads it and offers to install it.
public class UpdateTest extends AppTest {

    @Test
    public void newerReleaseIsShownDownloadedAndInstalled() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The shadow ConnectivityManager reports these capabilities for the active network, so any
        // check for Wi-Fi and internet finds both.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        MessageUpdateActivity screen = start(MessageUpdateActivity.class);
        waitUntil("the update dialog",
                () -> screen.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        TextView title = dialog.getDialog().findViewById(R.id.sdk_update_tv_title);
        assertEquals("发现新版本 3.5.2", title.getText().toString());
        assertEquals("3.5.2", ((TextView) dialog.getDialog().findViewById(R.id.sdk_update_tv_version)).getText().toString());

        dialog.getDialog().findViewById(R.id.sdk_update_btn_submit).performClick();
        // The title changes as soon as submit is tapped, before any download progress.
        assertEquals("正在下载", title.getText().toString());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // TimeHolder keeps the id of the enqueued request, and the broadcast below must carry that
        // same id.
        long id = Constants.TimeHolder.INSTANCE.getDownloadId();
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/download/app-3.5.2.apk"));

        // The status is set before the broadcast so it is already in place when the completion is
        // handled.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the completion handling queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("下载完成", title.getText().toString());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent is started from the application and carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
