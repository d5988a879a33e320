/*
 * Drives the IM chat flow from start to end. The test first logs out any Tencent IM session, then
 * signs in and reads the IM identity the server returns for the number. It waits until the IM SDK
 * reports that identity as the login user. It then opens ChatActivity for one peer and display
 * name, types into the first EditText found, and sends. The message must appear outside the input,
 * the input must be cleared, and SessionActivity must list the sent text.
 */
package jobs.messages;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.ralrevel.toc.module.im.ChatActivity;
import com.ralrevel.toc.module.im.SessionActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static jobs.community.Community.ask;
import static jobs.community.Community.signIn;
import static jobs.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ImTest extends AppTest {

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first view of the requested type. It returns null when nothing matches, and
     * callers dereference the result directly.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Signing in logs into IM under the identity the server gives; a sent chat message shows and the chat is listed.
    @Test
    public void signedInUserChatsAndSeesTheChatListed() throws Exception {
        // The IM SDK is process-wide: an earlier test's session is ended first.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        signIn("13900001501");
        // The identity is data.identify in the im/usersig JSON reply, and the wait compares it
        // with the SDK's login user instead of assuming it matches the phone number.
        String identity = new JsonParser().parse(ask("im/usersig", "tel", "13900001501")).getAsJsonObject()
                .getAsJsonObject("data").get("identify").getAsString();
        waitUntil("the IM login", () -> identity.equals(TIMManager.getInstance().getLoginUser()));

        ChatActivity chat = start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("peer", "dealer_7").putExtra("name", "金陵优选二手车"));
        View root = chat.getWindow().getDecorView();
        assertNotNull(text(root, "金陵优选二手车"));
        find(root, EditText.class).setText("这台车还在吗");
        text(root, "发送").performClick();
        // The text lookup alone would also match the EditText while it still held the typed words,
        // so the match must be some other view, the sent message.
        waitUntil("the sent message", () -> text(root, "这台车还在吗") != null && !(text(root, "这台车还在吗") instanceof EditText));
        // An empty string shows the input was cleared after sending.
        assertEquals("", find(root, EditText.class).getText().toString());

        View sessions = start(SessionActivity.class).getWindow().getDecorView();
        waitUntil("the chat in the list", () -> text(sessions, "这台车还在吗") != null);
    }
}
