/*
 * Checks the Umeng receive path. The push channel singleton is cleared by reflection so that
 * AppInitializer builds it again for this test's Application. A hand-built UMessage is then handed
 * to PushAgent as if it had arrived. The notification is read from Robolectric's
 * NotificationManager shadow, and the click is then simulated, which must start
 * SimpleWebViewActivity with the pushed URL.
 */
package jobs.messages;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrevel.toc.helper.AppInitializer;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiveTest extends AppTest {

    // Once consent started push, a Umeng message shows a notification, and a click on it routes its extras: a URL push opens that page.
    @Test
    public void pushedMessageShowsAndItsClickOpensTheUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh install: the push channel singleton would keep an earlier test's Application and its agent.
        java.lang.reflect.Field channel = app.push2.UmengPushChannel.class.getDeclaredField("instance");
        channel.setAccessible(true);
        // The field is static, so set takes a null target; clearing it makes init create a new
        // channel.
        channel.set(null, null);
        AppInitializer.INSTANCE.init();
        UMessage message = new UMessage();
        message.title = "降价提醒";
        message.text = "您关注的车降价了";
        // go_custom, together with the t and u extras, carries the route the click handler is
        // expected to follow, here a URL route.
        message.after_open = "go_custom";
        message.extra = new HashMap<>();
        message.extra.put("t", "URL");
        // The URL is padded with spaces, but the final assertion looks for it without them, so the
        // handler is expected to trim it.
        message.extra.put("u", " https://www.example.com/activity/spring.html ");
        PushAgent push = PushAgent.getInstance(app);

        push.onMessageArrived(message);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The shadow keeps every posted notification, so a duplicate post would fail this count.
        assertEquals(1, shown.size());
        assertEquals("降价提醒", shadowOf(shown.get(0)).getContentTitle().toString());

        push.onNotificationClicked(message);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started from the click", next);
        assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString(), next.getExtras().toString().contains("https://www.example.com/activity/spring.html"));
    }
}
