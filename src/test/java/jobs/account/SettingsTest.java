package jobs.account;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.ll_push).performClick();
        PermissionActivity screen = start(PermissionActivity.class, nextStarted(more));
        waitUntil("the list", () -> Community.text(screen.getWindow().getDecorView(), "相机") != null);
        TextView camera = Community.text(screen.getWindow().getDecorView(), "相机");
        TextView cameraState = ((android.view.View) camera.getParent()).findViewById(R.id.dt_jump);
        assertEquals("已允许", cameraState.getText().toString());
        TextView location = Community.text(screen.getWindow().getDecorView(), "位置信息");
        assertEquals("设置", ((TextView) ((android.view.View) location.getParent()).findViewById(R.id.dt_jump)).getText().toString());
    }

    @Test
    public void feedbackIsSent() {
        AdviseActivity advise = start(AdviseActivity.class);
        advise.findViewById(R.id.bt_submit).performClick();
        assertEquals("请至少输入一个字符的意见反馈", ShadowToast.getTextOfLatestToast());

        ((EditText) advise.findViewById(R.id.advice)).setText("估值很准");
        advise.findViewById(R.id.bt_submit).performClick();
        waitUntil("the answer", advise::isFinishing);
        assertEquals("感谢您的反馈，我们将会做得更好。", ShadowToast.getTextOfLatestToast());
    }
}
