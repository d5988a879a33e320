/*
 * Tests sharing and file input on the report page. For sharing, the shareSetting bridge's
 * checkSharable is reached by reflection with a link, a title and a text, which must reveal the
 * share icon. The share dialog must offer its platform row, and copying the link must put exactly
 * that link on the clipboard and raise a toast. For file input, the WebView's chrome client is
 * asked for an image with capture on. It must start the camera for a result, return the camera's
 * output URI when the result is OK and hand back null when it is cancelled.
 */
package jobs.web;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.privetor.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import backend.StandInServer;
import testsupport.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareAndFileTest extends AppTest {

    /**
     * Each call starts a fresh activity on the report page served by StandInServer.
     */
    private static SimpleWebViewActivity page() {
        String url = System.getProperty(StandInServer.PROPERTY) + "/h5pages/H5pages/report";
        return start(SimpleWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class).putExtra("url", url));
    }

    /** A page that offers sharing shows the share button; sharing offers the platforms and copies the link. */
    @Test
    public void pageSharesItsLink() throws Exception {
        SimpleWebViewActivity page = page();
        WebView web = page.findViewById(R.id.webview);
        Object bridge = shadowOf(web).getJavascriptInterface("shareSetting");
        // getDeclaredMethod searches only the bridge's own class, not its superclasses, and
        // setAccessible allows the call even when the method is not public.
        Method checkSharable = bridge.getClass().getDeclaredMethod("checkSharable", String.class);
        checkSharable.setAccessible(true);
        String link = System.getProperty(StandInServer.PROPERTY) + "/h5pages/share?id=7";
        checkSharable.invoke(bridge, "{\"url\":\"" + link + "\",\"title\":\"车况报告\",\"shareText\":\"看看这辆车\"}");
        // The looper is idled so that any posted change to the icon has run before its visibility
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.icon2).getVisibility());

        page.findViewById(R.id.icon2).performClick();
        android.app.Dialog board = ShadowDialog.getLatestDialog();
        assertNotNull(board.findViewById(R.id.ll_share_wx));
        board.findViewById(R.id.ll_copy_link).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }

    /** A page's photo input opens the camera; the photo taken goes back to the page, a cancel hands back nothing. */
    @Test
    public void pageFileInputTakesPhoto() {
        // Storage and camera permissions are granted up front for the chooser's camera path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // As on a device, the public photo folder lies under the external storage root that the file provider shares.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        SimpleWebViewActivity page = page();
        WebView web = page.findViewById(R.id.webview);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Only the mode, the image accept type and the capture flag carry values. createIntent
        // returns null, so the camera intent checked below cannot come from these params.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // chosen::set is the ValueCallback, so whatever the page would receive lands in chosen.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::set, params);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result intent below is null and carries no data, so the URI the page receives must
        // be this output URI that the activity put on the camera intent.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen.get());

        // chosen is first set to an empty array, so a null afterwards shows that the cancel really
        // called the callback with null.
        chosen.set(new Uri[0]);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::set, params);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture must deliver null, not an empty array.
        assertEquals(null, chosen.get());
    }
}
