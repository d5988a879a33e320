/*
 * Covers two startup paths: the splash must fetch the online switches after they are cleared, and
 * asking for a login code on a device marked unregistered must register it first. Both tests wait
 * on background work with waitUntil.
 */
package jobs.utils;

import android.widget.EditText;

import com.privetor.activity.LoginActivity;
import com.privetor.activity.MainActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;

import org.junit.Test;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

// Online switches and device registration, as the splash and the login screen run them.
public class StartupTest extends AppTest {

    @Test
    public void splashLoadsTheOnlineSwitches() {
        // Clearing the switches means the only values the assertions can see are the ones the
        // splash loads.
        DataLoader.setOnlineInfo(null);
        start(MainActivity.class);
        waitUntil("the online switches", () -> DataLoader.getOnlineInfo().getConsumerHotline() != null);
        assertEquals("400-555-0100", DataLoader.getOnlineInfo().getConsumerHotline());
        assertEquals("carservice", DataLoader.getOnlineInfo().getCustomServiceWechat());
    }

    @Test
    public void askingForALoginCodeRegistersTheDeviceFirst() {
        LoginActivity login = start(LoginActivity.class);
        DataLoader loader = DataLoader.getInstance(login);
        // Saving null removes the registered mark, so the login screen has to register again.
        loader.save(loader.getContext(), "isRegisterDeviceId", null);
        ((EditText) login.findViewById(R.id.user_phonenumber)).setText("13800000031");
        login.findViewById(R.id.get_vcode).performClick();
        waitUntil("the code", () -> StandInServer.sentCode("13800000031") != null);
        // load falls back to false, so true here means registration stored the mark.
        assertEquals("true", loader.load(loader.getContext(), "isRegisterDeviceId", "false"));
    }
}
