package jobs.messages;

import android.content.Context;
import android.content.Intent;

import com.privetor.activity.NaviActivity;
import com.privetor.application.Car300Application;
import com.ralrevel.price.push.IMOffLinePushActivity;
import com.ralrevel.price.push.PushChannelActivity;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.im.ChatActivity;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import testsupport.AppTest;

import static jobs.community.Community.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    // Signing in registers the user's alias and the push groups the server names as tags.
    @Test
    public void signInRegistersPushAliasAndTags() {
        signIn("13900001401");
        PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        List<String> tags = new ArrayList<>();
        waitUntil("the push tags", () -> {
            push.getTagManager().getTags((ok, list) -> {
                tags.clear();
                tags.addAll(list);
            });
            return !tags.isEmpty();
        });
        assertTrue(tags.toString(), tags.contains("android"));
        Set<String> aliases = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push", Context.MODE_PRIVATE)
                .getStringSet("alias_DEFAULT", null);
        assertNotNull(aliases);
        assertTrue(aliases + " " + CurrentUser.getCommonId(), aliases.contains(CurrentUser.getCommonId()));
    }

    // A push opened from a phone maker's channel routes its action: a like opens the liked topic.
    @Test
    public void vendorChannelPushOpensTheTopicItNames() {
        String body = "{\"extra\":{\"t\":\"OPEN\",\"a\":\"TOPIC_PRAISE_MSG\",\"c\":\"{\\\"topic_uuid\\\":\\\"t1\\\",\\\"uuid\\\":\\\"t1\\\"}\"}}";
        PushChannelActivity channel = start(PushChannelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushChannelActivity.class).putExtra("body", body));
        assertTrue(channel.isFinishing());
        Intent next = shadowOf((android.app.Application) Car300Application.getInstance()).getNextStartedActivity();
        assertNotNull("no screen was started from the push", next);
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("uuid"));
    }

    // An IM push opened while the app was closed opens that chat, through the main screen; one without a sender opens the messages.
    @Test
    public void imOfflinePushOpensTheChatOrTheMessages() {
        signIn("13900001601");
        ShadowBuild.setBrand("HUAWEI");
        String ext = "{\"identifier\":\"dealer_7\",\"nick_name\":\"金陵优选二手车\",\"conversation_type\":\"1\"}";
        IMOffLinePushActivity push = start(IMOffLinePushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMOffLinePushActivity.class).putExtra("ext", ext));
        assertTrue(push.isFinishing());
        Intent navi = nextStarted(push);
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("dealer_7", navi.getStringExtra("peer"));

        // The main screen is closed at the end: an open one stays registered (AppManager) for later tests.
        ActivityController<NaviActivity> main = Robolectric.buildActivity(NaviActivity.class, navi).setup().visible();
        try {
            Intent chat = nextStarted(main.get());
            while (!ChatActivity.class.getName().equals(chat.getComponent().getClassName())) chat = nextStarted(main.get());
            assertEquals("dealer_7", chat.getStringExtra("peer"));
            assertEquals("金陵优选二手车", chat.getStringExtra("name"));
        } finally {
            main.pause().stop().destroy();
        }

        IMOffLinePushActivity plain = start(IMOffLinePushActivity.class);
        assertTrue(nextStarted(plain).hasExtra("key_open_message_list"));
    }

    // On a phone whose push sends each payload field as its own extra, a sender name with quotes still opens that chat.
    @Test
    public void imOfflinePushWithAQuotedNameOpensTheChat() {
        ShadowBuild.setBrand("Meizu");
        IMOffLinePushActivity push = start(IMOffLinePushActivity.class, new Intent(RuntimeEnvironment.getApplication(), IMOffLinePushActivity.class)
                .putExtra("identifier", "dealer_7").putExtra("nick_name", "\"金陵\"优选二手车").putExtra("conversation_type", "1"));
        Intent navi = nextStarted(push);
        assertEquals("dealer_7", navi.getStringExtra("peer"));
        assertEquals("\"金陵\"优选二手车", navi.getStringExtra("name"));
    }

    // An IM push whose payload has no ext, or an ext that is not a chat, opens the messages instead of failing.
    @Test
    public void imOfflinePushWithoutAChatOpensTheMessages() {
        ShadowBuild.setBrand("HUAWEI");
        IMOffLinePushActivity noExt = start(IMOffLinePushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMOffLinePushActivity.class).putExtra("msg_id", "42"));
        assertTrue(nextStarted(noExt).hasExtra("key_open_message_list"));

        IMOffLinePushActivity textExt = start(IMOffLinePushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMOffLinePushActivity.class).putExtra("ext", "hello"));
        assertTrue(nextStarted(textExt).hasExtra("key_open_message_list"));
    }
}
