/*
 * Signs in a number expected to be blacklisted, opens topic t1 and taps the commenter entry. It
 * checks that the blacklist screen is started and that no comment dialog fragment was added. It
 * then starts that screen from the recorded intent and waits for the reason text in its reason
 * view.
 */
package jobs.community;

import android.content.Intent;
import android.view.View;

import com.privetor.activity.R;
import com.ralrevel.toc.module.blackList.BlackListActivity;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BlackListTest extends AppTest {

    // A blacklisted user who goes to comment is shown the blacklist notice with the reason instead.
    @Test
    public void blacklistedUserSeesTheNoticeInsteadOfTheCommentBox() {
        signIn("13900009901");
        TopicDetailActivity detail = start(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("uuid", "t1"));
        View root = detail.getWindow().getDecorView();
        waitUntil("the topic", () -> text(root, "冬天热车要多久") != null);
        root.findViewById(com.caltevio.activity.R.id.tv_commenter).performClick();
        // The wait only peeks, so nextStarted below can still take the same intent.
        waitUntil("the notice", () -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent notice = nextStarted(detail);
        assertEquals(BlackListActivity.class.getName(), notice.getComponent().getClassName());
        // No fragment under the TopicCommentDialog tag shows the comment box was not opened
        // alongside the notice.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("TopicCommentDialog"));

        BlackListActivity black = start(BlackListActivity.class, notice);
        // The search starts at tv_reason, so the reason must be shown in that view and not
        // elsewhere on the screen.
        waitUntil("the reason", () -> text(black.findViewById(R.id.tv_reason), "多次在车友圈发布广告帖子") != null);
    }
}
