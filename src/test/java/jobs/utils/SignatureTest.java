/*
 * Signs in, loads the online switches, opens the online service from the mine screen and rebuilds
 * the link's signature from the link's own query parameters. hex digests UTF-8 text and prints it
 * as lower-case hex padded to twice the digest length.
 */
package jobs.utils;

import android.content.Intent;
import android.net.Uri;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.application.d.OnlineParamsLoader;
import com.ralrevel.toc.helper.CurrentUser;
import com.ralrevel.toc.module.mine.MineActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

// The online-service link is signed with the SHA-256 of its own fields, so the chat service can check it.
public class SignatureTest extends AppTest {

    private static String hex(String algorithm, String text) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as a positive number. The width, 32 for MD5's 16 bytes
        // and 64 for SHA-256's 32, keeps leading zero digits that plain formatting would drop.
        return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
    }

    @Test
    public void onlineServiceLinkCarriesItsSignature() throws Exception {
        Community.signIn("13800000221");
        DataLoader.getOnlineInfo();
        // The switches load in the background, so the test waits for isLoaded before opening the
        // screen.
        waitUntil("the online switches", () -> OnlineParamsLoader.instance.isLoaded());
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.lin_about_advicer).performClick();
        Intent chat = nextStarted(mine);
        assertEquals(SimpleWebViewActivity.class.getName(), chat.getComponent().getClassName());

        Uri link = Uri.parse(chat.getStringExtra("url"));
        String timestamp = link.getQueryParameter("timestamp");
        String nonce = link.getQueryParameter("nonce");
        assertEquals(CurrentUser.getCommonId(), link.getQueryParameter("web_token"));
        // The nonce must be the MD5 hex of the timestamp.
        assertEquals(hex("MD5", timestamp), nonce);
        // The signed text lists nonce, timestamp and web_token in that order, followed by a fixed
        // trailing part; the expected signature is its SHA-256 in upper case.
        String signed = "nonce=" + nonce + "&timestamp=" + timestamp + "&web_token=" + CurrentUser.getCommonId() + "&YOUR_UDESK_SIGN_KEY";
        assertEquals(hex("SHA-256", signed).toUpperCase(), link.getQueryParameter("signature"));
    }
}
