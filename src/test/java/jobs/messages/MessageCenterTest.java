/*
 * Exercises the message centre and its per-category lists against server data. Each test signs in
 * its own number so its server records stay apart, opens a screen with start, and waits for
 * network-filled views before asserting. The list helper builds the MessageListActivity intent
 * with the title and msg_keys extras, the same extras the first test sees the centre send.
 * Afterwards, server state is read through ask, so each test checks both the screen and the stored
 * read or delete status.
 */
package jobs.messages;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.adapter.MessageAdapter;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.module.message.MessageListActivity;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jobs.community.Community;
import testsupport.AppTest;

import static jobs.community.Community.ask;
import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MessageCenterTest extends AppTest {

    /**
     * Opens a list directly with the extras the centre passes on a row click, for example the
     * system category title with msg_keys "system".
     */
    private static MessageListActivity list(String title, String keys) {
        return start(MessageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("title", title).putExtra("msg_keys", keys));
    }

    // The message centre shows each category with its latest message and unread count; a row opens its list.
    @Test
    public void messageCentreShowsCategoriesAndOpensOne() {
        signIn("13900001101");
        MessageActivity centre = start(MessageActivity.class);
        View root = centre.getWindow().getDecorView();
        // The rows come from the server, so the test waits for a known message text before it
        // reads rows by position; otherwise the ListView could still be empty.
        waitUntil("the categories", () -> text(root, "欢迎使用") != null);
        ListView categories = centre.findViewById(R.id.lv_msg_category);
        // Row 0 is expected to be the system category with one unread message for this number.
        View system = categories.getChildAt(0);
        assertEquals("系统消息", ((android.widget.TextView) system.findViewById(R.id.tv_category_title)).getText().toString());
        assertEquals("1", ((android.widget.TextView) system.findViewById(R.id.tv_category_unread)).getText().toString());
        // The view, position 0 and id 0 are passed together so the click handler sees the same row
        // the assertions above read.
        categories.performItemClick(system, 0, 0);
        Intent next = nextStarted(centre);
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("系统消息", next.getStringExtra("title"));
        assertEquals("system", next.getStringExtra("msg_keys"));
    }

    // A category's list shows its messages, marks them read and deletes the ticked ones.
    @Test
    public void messageListReadsAndDeletes() throws Exception {
        signIn("13900001201");
        MessageListActivity list = list("系统消息", "system");
        View root = list.getWindow().getDecorView();
        waitUntil("the message", () -> text(root, "你已登录") != null);
        // Opening the list is expected to mark its messages read, so the category endpoint then
        // reports unreadNum 0.
        assertTrue(ask("api/push/get_msg_category", "tel", "13900001201").contains("\"unreadNum\":0"));

        // tv_confirm is pressed once before any box is ticked, and the tick boxes must still
        // appear after it; only the second press, after the tick, deletes.
        list.findViewById(R.id.icon2).performClick();
        list.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the tick boxes", () -> root.findViewById(R.id.cb_message_select).getVisibility() == View.VISIBLE);
        // findViewById on the root returns the first matching checkbox, so only the first row is
        // ticked; with the single message here, that empties the list.
        root.findViewById(R.id.cb_message_select).performClick();
        list.findViewById(R.id.tv_confirm).performClick();
        waitUntil("the list emptied", () -> list.findViewById(R.id.rl_no_record).getVisibility() == View.VISIBLE);
        // The server's record list is also empty, showing the delete reached the server and not
        // only the adapter.
        assertTrue(ask("api/push/get_msg_record", "tel", "13900001201").contains("\"data\":[]"));
    }

    // Tapping a message opens the screen its action names: a like on my topic opens that topic.
    @Test
    public void likeMessageOpensTheLikedTopic() throws Exception {
        signIn("13900001301");
        // The topic is saved as this user, and its data.uuid is what the like message must carry
        // into TopicDetailActivity.
        String saved = ask("topic_authorized/save_topic", "tel", "13900001301", "category_id", "1", "title", "雨刮多久换", "content", "<p>一年</p>");
        String uuid = new com.google.gson.JsonParser().parse(saved).getAsJsonObject().getAsJsonObject("data").get("uuid").getAsString();
        // A second account likes the topic, which is expected to put a like message in the first
        // user's system list.
        Community.otherUser("13900001302");
        ask("topic_authorized/add_praise", "tel", "13900001302", "uuid", uuid);

        MessageListActivity list = list("系统消息", "system");
        View root = list.getWindow().getDecorView();
        waitUntil("the like message", () -> text(root, "赞了你的帖子") != null);
        // The matched text is nested inside the row, so the loop climbs parents until it reaches
        // ll_message_surface, the view whose click opens the target. The loop relies on the row
        // having such an ancestor.
        View row = (View) text(root, "赞了你的帖子").getParent();
        while (row.getId() != R.id.ll_message_surface) row = (View) row.getParent();
        row.performClick();
        Intent next = nextStarted(list);
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uuid, next.getStringExtra("uuid"));
    }

    // After ticked messages are deleted, scrolling to the end of the list loads the next page.
    @Test
    public void listLoadsTheNextPageAfterADelete() throws Exception {
        signIn("13900001401");
        // Twenty-five add calls are expected to produce 25 system messages, more than the first
        // page of 20 holds.
        for (int i = 0; i < 25; i++) ask("buy_car_authorized/add", "tel", "13900001401");
        MessageListActivity list = list("系统消息", "system");
        View root = list.getWindow().getDecorView();
        RecyclerView rows = list.findViewById(R.id.message_list);
        MessageAdapter adapter = (MessageAdapter) rows.getAdapter();
        waitUntil("the first page", () -> adapter.getMessages().size() == 20);

        list.findViewById(R.id.icon2).performClick();
        waitUntil("the tick boxes", () -> root.findViewById(R.id.cb_message_select).getVisibility() == View.VISIBLE);
        // Only the first row is ticked.
        root.findViewById(R.id.cb_message_select).performClick();
        list.findViewById(R.id.tv_confirm).performClick();
        // Splitting on record_id gives one more piece than there are occurrences, so the wait ends
        // when the server's page-2 reply names record_id five times. ask declares a checked
        // exception, so inside the lambda it is rethrown as an AssertionError.
        waitUntil("the deleted message gone", () -> {
            try {
                return ask("api/push/get_msg_record", "tel", "13900001401", "page", "2").split("record_id").length == 6;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After the delete the list is expected to reload to a full first page of 20.
        waitUntil("the first page again", () -> adapter.getMessages().size() == 20);

        // Scrolling to the last item is what asks for the next page; the adapter must then hold 25
        // entries.
        rows.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil("the next page", () -> adapter.getMessages().size() == 25);
    }
}
