/*
 * Exercises the topic screens against the server. A detail takes a like and a comment, a comment's
 * thread takes a reply, and a column's list shows only that column. Comments are typed into a
 * DialogFragment tagged TopicCommentDialog, whose view comment() looks up and returns. Results are
 * checked on screen and by asking the server's topic/comment and topic/comment_detail. The reply
 * test first posts a comment through the server and parses its uuid from the answer.
 */
package jobs.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.ralrevel.toc.module.topic.TopicListActivity;
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

import static jobs.community.Community.ask;
import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TopicTest extends AppTest {

    /**
     * Callers wait for the tag first; a missing dialog fails with the given message, and
     * requireView throws if the fragment has no view yet.
     */
    private static View comment(FragmentActivity screen) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("TopicCommentDialog");
        assertNotNull("the comment dialog", dialog);
        return dialog.requireView();
    }

    // A topic's detail shows it; a like and a comment are stored.
    @Test
    public void topicDetailTakesALikeAndAComment() throws Exception {
        signIn("13900000501");
        TopicDetailActivity detail = start(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("uuid", "t1"));
        View root = detail.getWindow().getDecorView();
        waitUntil("the topic", () -> text(root, "冬天热车要多久") != null);

        TextView praise = root.findViewById(R.id.tv_top_count);
        // The count is read as shown before the tap, so the test works from whatever value the
        // server gave and expects exactly one more.
        int likes = Integer.parseInt(praise.getText().toString());
        praise.performClick();
        waitUntil("the like", () -> String.valueOf(likes + 1).equals(praise.getText().toString()));

        // This id comes from com.caltevio.activity.R, not from the app's own R class.
        root.findViewById(com.caltevio.activity.R.id.tv_commenter).performClick();
        waitUntil("the comment dialog", () -> detail.getSupportFragmentManager().findFragmentByTag("TopicCommentDialog") != null);
        View dialog = comment(detail);
        // Sending an empty comment is refused with a toast, and nothing is typed yet at this
        // point.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("热车一分钟就够");
        dialog.findViewById(R.id.tv_submit).performClick();
        ListView comments = ((RefreshLayout) root.findViewById(R.id.topic_list)).getListView();
        // getCount includes header and footer views, so a comment row exists only once the count
        // exceeds them.
        waitUntil("the comment in the list", () -> comments.getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
        // Scrolls to the first row after the headers, so the new comment's row is laid out and
        // text can find it.
        comments.setSelection(comments.getHeaderViewsCount());
        waitUntil("the comment shown", () -> text(root, "热车一分钟就够") != null);
        assertTrue(ask("topic/comment", "uuid", "t1").contains("热车一分钟就够"));
    }

    // A comment's thread shows the comment and takes a reply.
    @Test
    public void commentThreadTakesAReply() throws Exception {
        String other = Community.otherUser("13900000602");
        String answer = ask("topic_authorized/add_comment", "tel", "13900000602", "uuid", "t2", "comment", "带齐登记证书");
        // The add_comment answer carries the new comment under data.uuid, and the thread screen is
        // opened by that uuid.
        String uuid = new com.google.gson.JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("uuid").getAsString();
        signIn("13900000601");
        TopicCommentDetailActivity thread = start(TopicCommentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCommentDetailActivity.class)
                        .putExtra("uuid", uuid).putExtra("follow_comment_count", "0"));
        View root = thread.getWindow().getDecorView();
        waitUntil("the comment", () -> text(root, "带齐登记证书") != null);
        root.findViewById(com.caltevio.activity.R.id.tv_commenter).performClick();
        waitUntil("the reply dialog", () -> thread.getSupportFragmentManager().findFragmentByTag("TopicCommentDialog") != null);
        View dialog = comment(thread);
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("还要购置税证明");
        dialog.findViewById(R.id.tv_submit).performClick();
        waitUntil("the reply in the thread", () -> text(root, "还要购置税证明") != null);
        assertTrue(ask("topic/comment_detail", "uuid", uuid).contains("还要购置税证明"));
    }

    // A column's topic list shows that column's topics only.
    @Test
    public void topicListShowsTheColumnsTopics() {
        TopicListActivity list = start(TopicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("topic_column_id", "2"));
        View root = list.getWindow().getDecorView();
        waitUntil("the column's topics", () -> text(root, "十万预算买什么二手车") != null);
        // A topic from another column must be absent, which shows the list was filtered by
        // topic_column_id 2.
        assertNull(text(root, "冬天热车要多久"));
    }
}
