/*
 * Signs in by SMS code on LoginActivity. The test types a phone number, requests a code, types
 * back the code StandInServer recorded for that number, and submits. Success is then read from the
 * application's state after the screen finishes.
 */
package jobs.account;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.privetor.activity.LoginActivity;
import com.privetor.activity.R;
import com.privetor.application.Car300Application;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void smsCodeLoginSignsIn() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_phonenumber)).setText("13800000001");
        login.findViewById(R.id.get_vcode).performClick();
        // The code request is asynchronous, so the test polls until the server has recorded a code
        // for this number.
        waitUntil("the code", () -> StandInServer.sentCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.verification_code)).setText(StandInServer.sentCode("13800000001"));
        login.findViewById(com.caltevio.activity.R.id.fl_check).performClick();
        login.findViewById(R.id.login_button).performClick();
        // The screen closes a second after its success message (waiting for that also keeps its late messages out of the next test).
        waitUntil("login", () -> {
            // Each poll advances the main looper by 200 ms, so the screen's one-second delayed
            // close comes due after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return login.isFinishing();
        });
        // A device id and the typed phone number in the application are what this test takes as
        // signed in.
        assertTrue(Car300Application.getInstance().hasDeviceId());
        assertEquals("13800000001", Car300Application.getInstance().getPhone());
    }
}
