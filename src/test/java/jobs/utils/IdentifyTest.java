/*
 * Both tests tap the photo entry of a form screen and run photograph. That helper confirms the
 * permission dialog, grants camera and storage, starts the camera screen the tap requested, takes
 * the picture and confirms it. The tests then wait for the fields the server reading fills.
 */
package jobs.utils;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caltevio.activity.comstoncamera.VinCameraActivity;
import com.privetor.activity.R;
import com.privetor.component.VinEditText;
import com.privetor.util.FileUtil;
import com.ralrevel.toc.module.executor.ExecutorActivity;
import com.ralrevel.toc.module.myCar.EditMyCarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// An ID card or a driving licence, photographed where a form asks for it, is uploaded, read by the server and fills the form.
public class IdentifyTest extends AppTest {

    /** Grants the camera asked for from the screen, and takes and confirms a picture on the camera screen it opened. */
    private static void photograph(android.app.Activity from) {
        // Lets the permission dialog from the tap show, so the latest dialog is that one.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.branerio.permission.R.id.btn_confirm).performClick();
        // The true argument answers the camera and both storage permissions as granted.
        PermissionTest.answer(from, true, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent cameraIntent = nextStarted(from);
        assertEquals(VinCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        VinCameraActivity camera = start(VinCameraActivity.class, cameraIntent);
        camera.findViewById(R.id.camera).performClick();
        // Both the visible confirm button and a non-empty "image" file are required before
        // confirming.
        waitUntil("the picture", () -> camera.findViewById(R.id.sure).getVisibility() == android.view.View.VISIBLE
                && FileUtil.getFile("image").length() > 0);
        // The latest dialog is the progress dialog, and it must be closed by now.
        assertFalse("the progress dialog", ShadowDialog.getLatestDialog().isShowing());
        camera.findViewById(R.id.sure).performClick();
        // Moves the looper clock 100 ms so delayed work after confirming runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void photographedIdCardFillsNameAndNumber() {
        ExecutorActivity query = start(ExecutorActivity.class);
        query.findViewById(R.id.iv_identity).performClick();
        photograph(query);

        EditText name = query.findViewById(R.id.et_name);
        waitUntil("the card to be read", () -> name.length() > 0);
        assertEquals("智能识别成功", ShadowToast.getTextOfLatestToast());
        String number = ((EditText) query.findViewById(R.id.et_identity)).getText().toString();
        // Seventeen digits and then a digit or X, 18 characters in all.
        assertTrue(number, number.matches("\\d{17}[\\dX]"));
    }

    @Test
    public void photographedLicenceFillsMyCar() {
        EditMyCarActivity page = start(EditMyCarActivity.class);
        page.findViewById(R.id.ll_photo).performClick();
        photograph(page);

        // The VIN field is looked up in the wait, so it may be added to the page only after the
        // licence is read.
        waitUntil("the licence to be read", () -> page.findViewById(R.id.et_vin) != null);
        String vin = ((VinEditText) page.findViewById(R.id.et_vin)).getVin();
        // Seventeen characters from the digits and the capital letters other than I, O and Q.
        assertTrue(vin, vin.matches("[A-HJ-NPR-Z0-9]{17}"));
        assertTrue(((android.widget.TextView) page.findViewById(R.id.tv_model_name)).length() > 0);
    }
}
