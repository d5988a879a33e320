package jobs.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.video.SimpleVideoActivity;
import com.ralrevel.toc.module.video.VideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

import static jobs.community.Community.ask;
import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    // H8: the video feed plays the video it was opened on and takes a like.
    @Test
    public void videoFeedShowsTheVideoAndTakesALike() throws Exception {
        signIn("13900000801");
        VideoActivity video = start(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("uuid", "v2"));
        View root = video.getWindow().getDecorView();
        waitUntil("the video", () -> text(root, "新能源二手车怎么挑") != null);
        TextView praise = root.findViewById(R.id.tv_video_praise);
        assertEquals("9", praise.getText().toString());
        praise.performClick();
        waitUntil("the like", () -> "10".equals(praise.getText().toString()));
        assertTrue(ask("topic/detail", "uuid", "v2", "tel", "13900000801").contains("\"hasPraise\":true"));
    }

    // H9: the recorded video's player deletes the video on confirm.
    @Test
    public void simpleVideoDeleteReturnsOk() {
        SimpleVideoActivity player = start(SimpleVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleVideoActivity.class)
                .putExtra("videoPath", "/sdcard/DCIM/car.mp4"));
        player.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }
}
