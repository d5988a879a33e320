/*
 * Covers the video parts of the community: the Find tab's video column and feed with likes,
 * comments and replies, a video list opened by link, a routed single-video player, and the
 * recorded video's delete. openFindVideoColumn makes the tab, circle and column taps a user would
 * make and returns the decor view. itemOf and exact locate the row to tap and a label matched in
 * full. send types into the VideoCommentDialog and waits for it to close. Server state is checked
 * through topic/detail and topic/comment.
 */
package jobs.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branerio.library.RefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.helper.AppCheckManager;
import com.ralrevel.toc.module.topic.TopicListActivity;
import com.ralrevel.toc.module.video.EmptyControlVideo;
import com.ralrevel.toc.module.video.SimpleVideoActivity;
import com.ralrevel.toc.module.video.VideoActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.route.Router;
import app.route.UrlRouter;
import testsupport.AppTest;

import static jobs.community.Community.ask;
import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static jobs.community.Community.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    // Find → 视频 → a video: the feed plays it and takes a like; its comment button opens the panel, a comment on the video lands in the list, a reply to it lands.
    @Test
    public void videoFeedFromFindTakesALikeACommentAndAReply() throws Exception {
        signIn("13900000801");
        NaviActivity navi = start(NaviActivity.class);
        waitUntil("the home answer that ends app check", () -> !AppCheckManager.INSTANCE.getAppCheckEnabled());
        View main = openFindVideoColumn(navi);
        itemOf(text(main, "新能源二手车怎么挑")).performClick();
        // peek rather than get leaves the intent queued, so nextStarted takes it on the next line.
        waitUntil("the feed started", () -> shadowOf(navi).peekNextStartedActivity() != null);
        VideoActivity video = start(VideoActivity.class, nextStarted(navi));
        View root = video.getWindow().getDecorView();
        waitUntil("the video", () -> text(root, "新能源二手车怎么挑") != null);
        TextView praise = root.findViewById(R.id.tv_video_praise);
        // The video is expected at 9 likes before the tap, so one tap must read 10.
        assertEquals("9", praise.getText().toString());
        praise.performClick();
        waitUntil("the like", () -> "10".equals(praise.getText().toString()));
        // The detail is asked with the user's tel, so hasPraise reflects this user's own like.
        assertTrue(ask("topic/detail", "uuid", "v2", "tel", "13900000801").contains("\"hasPraise\":true"));

        root.findViewById(R.id.tv_video_comment).performClick();
        waitUntil("the comment panel", () -> root.findViewById(R.id.ll_comment_panel).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.tv_write_comment).performClick();
        send(video, "电池衰减多少算正常");
        waitUntil("the comment in the list", () -> text(root.findViewById(R.id.rv_video_comments), "电池衰减多少算正常") != null);
        // Tapping the posted comment's text starts a reply to it, which send then types and
        // submits.
        text(root.findViewById(R.id.rv_video_comments), "电池衰减多少算正常").performClick();
        send(video, "八成以上都算正常");
        // A follow_comment_count of "1" on the video's comments shows that the reply was attached
        // to the comment rather than added as a new one.
        assertTrue(ask("topic/comment", "uuid", "v2").contains("\"follow_comment_count\":\"1\""));
    }

    // A video list opened by link loads its own column; the Find tab's video column keeps its videos.
    @Test
    public void videoListLinkLeavesTheFindVideoColumnAlone() {
        NaviActivity navi = start(NaviActivity.class);
        waitUntil("the home answer that ends app check", () -> !AppCheckManager.INSTANCE.getAppCheckEnabled());
        View main = openFindVideoColumn(navi);
        View grid = text(main, "新能源二手车怎么挑");
        while (!(grid instanceof RefreshLayout)) grid = (View) grid.getParent();
        int shown = ((RefreshLayout) grid).getAdapter().getItems().size();

        // The linked list's screen is started from the routed intent while NaviActivity stays
        // alive, so both lists exist at once.
        Router.from(navi).open(UrlRouter.NATIVE_PREFIX + "video_list?topic_column_id=1");
        TopicListActivity linked = start(TopicListActivity.class, nextStarted(navi));
        RefreshLayout list = linked.getSupportFragmentManager().findFragmentById(R.id.fragment).requireView().findViewById(R.id.rl_video_list);
        // The linked list is done once its swipe refresh stops; only then is the Find column's
        // count compared, and a changed count would mean the link's load reached the Find column.
        waitUntil("the linked list loaded", () -> !list.getSwipeRefreshLayout().isRefreshing());
        assertEquals(shown, ((RefreshLayout) grid).getAdapter().getItems().size());
    }

    // A message's route opens the one video, its player gets the video's url and plays.
    @Test
    public void videoRoutePlaysTheOneVideo() {
        // The page url is built from the server address held in a system property, and the route
        // below is opened from this page.
        SimpleWebViewActivity page = start(SimpleWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra("url", System.getProperty(backend.StandInServer.PROPERTY) + "/h5pages/sell"));
        Router.from(page).open(UrlRouter.NATIVE_PREFIX + "car_video_play?uuid=v2");
        VideoActivity video = start(VideoActivity.class, nextStarted(page));
        View root = video.getWindow().getDecorView();
        waitUntil("the video", () -> text(root, "新能源二手车怎么挑") != null);
        EmptyControlVideo player = root.findViewById(R.id.video_player);
        // Reaching the playing state shows the player received a url it could start.
        waitUntil("the player", () -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
    }

    // The recorded video's player deletes the video on confirm.
    @Test
    public void simpleVideoDeleteReturnsOk() {
        SimpleVideoActivity player = start(SimpleVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SimpleVideoActivity.class)
                .putExtra("videoPath", "/sdcard/DCIM/car.mp4"));
        player.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // Confirming finishes the screen at once and sets RESULT_OK for the caller, so no wait is
        // needed before the checks.
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    /** Types into the open comment dialog and submits it. */
    private static void send(VideoActivity video, String comment) {
        // Waits for the dialog to be added, then fills and submits it; the last wait, for the tag
        // to vanish, is how the caller knows the dialog has closed.
        waitUntil("the comment dialog", () -> video.getSupportFragmentManager().findFragmentByTag("VideoCommentDialog") != null);
        View dialog = ((DialogFragment) video.getSupportFragmentManager().findFragmentByTag("VideoCommentDialog")).requireView();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(comment);
        dialog.findViewById(R.id.tv_submit).performClick();
        waitUntil("the dialog closed", () -> video.getSupportFragmentManager().findFragmentByTag("VideoCommentDialog") == null);
    }

    private static TextView exact(View root, String text) {
        // Keeps only a TextView whose whole text equals the one given, so 视频 does not match longer
        // titles that contain it; returns null when none does.
        for (TextView t : texts(root, text)) if (t.getText().toString().equals(text)) return t;
        return null;
    }

    /** The list row a text stands in. */
    private static View itemOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Climbs until the parent is a RecyclerView and returns that child, which is the row the
        // adapter bound.
        return v;
    }

    /** Find → 车友圈 → 视频, as the user taps it; returns the window once the column shows its videos. */
    private static View openFindVideoColumn(NaviActivity navi) {
        navi.findViewById(R.id.rl_foot_find).performClick();
        View main = navi.getWindow().getDecorView();
        // The wait takes 92# on screen as the sign that the use-car page is up.
        waitUntil("the use-car page", () -> text(main, "92#") != null);
        ((TabLayout) navi.findViewById(R.id.tablayout)).getTabAt(0).view.performClick();
        waitUntil("the circle's columns", () -> exact(main, "视频") != null);
        itemOf(exact(main, "视频")).performClick();
        waitUntil("the video column", () -> text(main, "新能源二手车怎么挑") != null);
        return main;
    }
}
