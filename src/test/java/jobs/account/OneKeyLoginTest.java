/*
 * Checks the fallback from one-key login to SMS-code login. With the online switch set, the orders
 * entry on MineActivity opens FlashLoginActivity, which immediately hands over to LoginActivity
 * and finishes. After the code login, the entry still reaches MyOrderActivity. The switch is set
 * only after the online parameters have loaded, and the finally block turns it off again because
 * later tests in the run share it.
 */
package jobs.account;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.privetor.activity.LoginActivity;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.application.d.OnlineParamsLoader;
import com.ralrevel.toc.module.login.FlashLoginActivity;
import com.ralrevel.toc.module.mine.MineActivity;

import org.junit.Test;

import java.time.Duration;

import backend.StandInServer;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneKeyLoginTest extends AppTest {

    /**
     * With one-key login switched on, a gated entry opens it; no carrier answers here, so it hands over to code login,
     * and the entry's task still goes on once the user signs in there.
     */
    @Test
    public void oneKeyLoginFallsBackToCodeLogin() {
        // This call's result is unused; the wait that follows blocks until the loader reports the
        // parameters as loaded.
        DataLoader.getOnlineInfo();
        waitUntil("the online switches", () -> OnlineParamsLoader.instance.isLoaded());
        DataLoader.getOnlineInfo().setDefaultLogin(true);
        try {
            gatedEntryGoesOnAfterCodeLogin();
        } finally {
            // The switches stay loaded for the later tests of this run, as the stand-in serves them.
            DataLoader.getOnlineInfo().setDefaultLogin(false);
        }
    }

    private static void gatedEntryGoesOnAfterCodeLogin() {
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.lin_order).performClick();
        // With the switch on, the gated entry starts FlashLoginActivity instead of LoginActivity.
        Intent flash = nextStarted(mine);
        assertEquals(FlashLoginActivity.class.getName(), flash.getComponent().getClassName());

        FlashLoginActivity screen = start(FlashLoginActivity.class, flash);
        Intent code = nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), code.getComponent().getClassName());
        // The read defaults to true, so this passes only if the extra is present and set to false.
        assertFalse(code.getBooleanExtra("hasRight", true));
        // The one-key screen finishes as it hands over.
        assertTrue(screen.isFinishing());

        LoginActivity login = start(LoginActivity.class, code);
        ((EditText) login.findViewById(R.id.user_phonenumber)).setText("13800000105");
        login.findViewById(R.id.get_vcode).performClick();
        waitUntil("the code", () -> StandInServer.sentCode("13800000105") != null);
        ((EditText) login.findViewById(R.id.verification_code)).setText(StandInServer.sentCode("13800000105"));
        login.findViewById(com.caltevio.activity.R.id.fl_check).performClick();
        login.findViewById(R.id.login_button).performClick();
        // The login screen closes a second after its success message, and hands the result to the waiting entry.
        waitUntil("the login screen to close", () -> {
            // Each poll advances the main looper by 200 ms, so the one-second delayed close comes
            // due after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return login.isFinishing();
        });
        // The flash intent was already taken from mine, so this reads the next intent mine
        // started: the orders page, reached through the code login.
        assertEquals(MyOrderActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
    }
}
