/*
 * Opens a topic detail, waits for its share button to work, and uses the share dialog twice. The
 * WeChat entry must start a chooser for result whose wrapped intent carries the topic title and
 * link, and a successful result from the chooser must raise a toast. The copy entry must put the
 * link on the clipboard and raise a toast. openShareDialog clicks the button and returns the
 * dialog shown last, so each call yields a fresh dialog.
 */
package jobs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privetor.activity.R;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A topic's share button offers the share dialog: WeChat hands the link to the share sheet and its answer shows;
// "copy link" puts the link on the clipboard.
public class ShareTest extends AppTest {

    private static Dialog openShareDialog(TopicDetailActivity detail) {
        detail.findViewById(R.id.iv_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void topicLinkGoesToTheShareSheetOrTheClipboard() {
        TopicDetailActivity detail = start(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("uuid", "t1"));
        // The button shows from the start; it shares once the topic has come and given it its listener.
        waitUntil("the share button", () -> detail.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.iv_share).hasOnClickListeners());

        openShareDialog(detail).findViewById(R.id.ll_share_wx).performClick();
        // The chooser is started for result, which is how the screen learns the outcome that
        // drives the toast below.
        ShadowActivity.IntentForResult sheet = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, sheet.intent.getAction());
        // EXTRA_INTENT holds the intent the chooser wraps, and its EXTRA_TEXT carries the shared
        // text.
        String text = sheet.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The text itself is the assertion message, so a failure prints what was shared.
        assertTrue(text, text.contains("冬天热车要多久") && text.contains("/h5pages/H5pages/topicDetail?uuid=t1"));
        // RESULT_OK with null data is enough to trigger the success toast.
        shadowOf(detail).receiveResult(sheet.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());

        openShareDialog(detail).findViewById(R.id.ll_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the end of the link is checked, so any host may come before the path.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/h5pages/H5pages/topicDetail?uuid=t1"));
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }
}
