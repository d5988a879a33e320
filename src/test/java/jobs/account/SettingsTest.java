/*
 * Drives three settings screens: the permission list reached from the more page, the about page
 * reached from the mine page, and the feedback form. Each test starts an activity and clicks a
 * view. It then starts the next screen from the very intent that click produced. Results are read
 * from view texts, intent extras or the latest toast.
 */
package jobs.account;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevio.activity.AboutWeActivity;
import com.caltevio.activity.AdviseActivity;
import com.privetor.activity.MoreActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void permissionListShowsGrantedState() {
        // Camera is granted before the more page starts, so the permission list can show it as
        // allowed. Location is never granted here, which is why its row is expected to show the
        // other label.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.ll_push).performClick();
        PermissionActivity screen = start(PermissionActivity.class, nextStarted(more));
        // Rows are found by their visible label. The list fills in after start, so the lookup goes
        // through waitUntil before any row is read.
        waitUntil("the list", () -> Community.text(screen.getWindow().getDecorView(), "相机") != null);
        TextView camera = Community.text(screen.getWindow().getDecorView(), "相机");
        // The state label is a sibling of the name label. It is found by id inside the name's
        // parent row, so each row's dt_jump is read on its own.
        TextView cameraState = ((android.view.View) camera.getParent()).findViewById(R.id.dt_jump);
        assertEquals("已允许", cameraState.getText().toString());
        TextView location = Community.text(screen.getWindow().getDecorView(), "位置信息");
        assertEquals("设置", ((TextView) ((android.view.View) location.getParent()).findViewById(R.id.dt_jump)).getText().toString());
    }

    /** About us, from the mine page: the version, and the agreements as in-app pages of the app's server. */
    @Test
    public void aboutUsOpensAgreements() {
        com.ralrevel.toc.module.mine.MineActivity mine = start(com.ralrevel.toc.module.mine.MineActivity.class);
        mine.findViewById(R.id.tv_about).performClick();
        AboutWeActivity about = start(AboutWeActivity.class, nextStarted(mine));
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains(" v"));

        // Both agreement URLs are expected under the base URL held in the StandInServer.PROPERTY
        // system property, so the check follows whatever server the run points at.
        String base = System.getProperty(backend.StandInServer.PROPERTY);
        about.findViewById(R.id.service_protocal).performClick();
        assertEquals(base + "/activity/capp_agreement.html", nextStarted(about).getStringExtra("url"));
        about.findViewById(R.id.tv_argment).performClick();
        android.content.Intent copyright = nextStarted(about);
        assertEquals("版权声明", copyright.getStringExtra("title"));
        assertEquals(base + "/h5pages/H5pages/copyRightAgreement", copyright.getStringExtra("url"));
    }

    @Test
    public void feedbackIsSent() {
        AdviseActivity advise = start(AdviseActivity.class);
        // The empty submit must be turned away with a toast before any text is set.
        advise.findViewById(R.id.bt_submit).performClick();
        assertEquals("请至少输入一个字符的意见反馈", ShadowToast.getTextOfLatestToast());

        ((EditText) advise.findViewById(R.id.advice)).setText("估值很准");
        advise.findViewById(R.id.bt_submit).performClick();
        // Success is read as the activity finishing, and the thanks toast is checked only after
        // that.
        waitUntil("the answer", advise::isFinishing);
        assertEquals("感谢您的反馈，我们将会做得更好。", ShadowToast.getTextOfLatestToast());
    }
}
