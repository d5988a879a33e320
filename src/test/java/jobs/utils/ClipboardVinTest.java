/*
 * Checks the VIN clipboard offer. The helper is initialised with the app, a clip is placed, and
 * the VIN screen is opened with window focus; after the offer delay the latest dialog is read. A
 * clip with a letter O yields no offer. A valid seventeen-character clip yields one whose confirm
 * button writes the VIN into the field in grouped form and closes the dialog.
 */
package jobs.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.VinClipboardHelper;
import com.ralrevel.toc.module.vin.VinDiscernActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A VIN copied elsewhere is offered when the VIN screen comes into view and fills the field when accepted;
// copied text that is no VIN (an O in it) is not offered.
public class ClipboardVinTest extends AppTest {

    /** The VIN screen opened and focused, as the user brings it into view. */
    private static VinDiscernActivity open() {
        VinDiscernActivity screen = start(VinDiscernActivity.class);
        ((ShadowViewRootImpl) Shadow.extract(screen.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        return screen;
    }

    /** The clipboard offer the screen shows (300 ms after it gets focus), or null. */
    private static Dialog offer() {
        // Idling 400 ms covers the 300 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.findViewById(R.id.message) == null) return null;
        // Any other dialog, or one whose message lacks the VIN wording, counts as no offer.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("车架号") ? dialog : null;
    }

    @Test
    public void copiedVinIsOfferedAndFilledInButOtherTextIsNot() {
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Initialised once, before either clip is placed or the screen opens.
        VinClipboardHelper.init(app);

        clipboard.setPrimaryClip(ClipData.newPlainText("vin", "LSVNV2182E21O0001"));
        open();
        assertEquals(null, offer());

        clipboard.setPrimaryClip(ClipData.newPlainText("vin", "LSVNV2182E2100001"));
        VinDiscernActivity screen = open();
        Dialog dialog = offer();
        assertNotNull("the clipboard offer", dialog);
        dialog.findViewById(R.id.sure).performClick();
        // The field shows the VIN in groups of 4, 4, 4 and 5: LSVNV2182E2100001 becomes LSVN V218
        // 2E21 00001.
        assertEquals("LSVN V218 2E21 00001", ((EditText) screen.findViewById(R.id.et_vin)).getText().toString());
        assertTrue(!dialog.isShowing());
    }
}
