/*
 * Robolectric test that the main screen registers the device again when the network comes back. It
 * clears the stored registration flag and makes a connected Wi-Fi network active. It then hands
 * the connectivity broadcast to the main screen's own receiver, with the activity as the
 * receiver's context. Success is read back from DataLoader, where the flag becomes the string
 * true.
 */
package jobs.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privetor.activity.NaviActivity;
import com.privetor.data.DataLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Connectivity recovery: the device is registered again when the network comes back.
public class ConnectivityTest extends AppTest {

    @Test
    public void networkBackRegistersTheDevice() {
        NaviActivity navi = start(NaviActivity.class);
        DataLoader loader = DataLoader.getInstance(navi);
        // With the flag cleared, load returns its default false until the registration stores
        // true.
        loader.save(navi, "isRegisterDeviceId", null);
        ConnectivityManager cm = (ConnectivityManager) navi.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Android hands a receiver that an activity registered that activity as its context (Robolectric
        // hands its base context), so the notices are delivered here as Android delivers them.
        int n = 0;
        // The receivers come from the application's shadow. Only those whose class name begins
        // with the main screen's class name, that is its nested classes, are called.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change)) {
            if (receiver.getClass().getName().startsWith(NaviActivity.class.getName())) {
                receiver.onReceive(navi, change); // the first notice only marks the network as seen
                receiver.onReceive(navi, change);
                n++;
            }
        }
        // Exactly one main-screen receiver must match, so each notice reaches it exactly once.
        assertEquals(1, n);
        waitUntil("the device registration", () -> "true".equals(loader.load(navi, "isRegisterDeviceId", "false")));
    }
}
