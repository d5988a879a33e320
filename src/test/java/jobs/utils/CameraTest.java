/*
 * Runs the camera screen through its permission rationale, grant, capture and confirm, and checks
 * that it finishes with RESULT_OK and a one-item pathList naming a non-empty file. A second test
 * retakes a picture and recreates the activity, as on rotation, and expects the recreated screen
 * to finish cancelled rather than hand back a picture. The third writes a real JPEG into the
 * cache, opens the mosaic editor on it and checks that saving returns a different, non-empty file.
 */
package jobs.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.privetor.activity.R;
import com.ralrevel.toc.module.camera.CameraActivity;
import com.ralrevel.toc.module.camera.MosaicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.graphics.Bitmap;
import android.view.View;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The camera screen asks for the camera, takes a picture and hands its file back; mosaic saves an edited copy.
public class CameraTest extends AppTest {

    @Test
    public void cameraAsksForThePermissionTakesAPictureAndReturnsItsFile() {
        CameraActivity camera = start(CameraActivity.class);
        Dialog rationale = ShadowDialog.getLatestDialog();
        // The rationale dialog comes before the permission request; confirming it lets the request
        // go out, which PermissionTest.answer then grants.
        rationale.findViewById(com.branerio.permission.R.id.btn_confirm).performClick();
        PermissionTest.answer(camera, true, Manifest.permission.CAMERA);

        camera.findViewById(R.id.v_take).performClick();
        // The finish button becomes visible once a picture is taken, so its visibility serves as
        // the capture signal.
        waitUntil("the picture", () -> camera.findViewById(R.id.tv_finish).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.tv_finish).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        ArrayList<String> paths = shadowOf(camera).getResultIntent().getStringArrayListExtra("pathList");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0), new File(paths.get(0)).length() > 0);
    }

    @Test
    public void aRetakenPictureIsNotHandedBackAfterTheScreenTurns() {
        // Built through a controller instead of start so that the same activity can be recreated
        // later.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup().visible();
        CameraActivity camera = controller.get();
        ShadowDialog.getLatestDialog().findViewById(com.branerio.permission.R.id.btn_confirm).performClick();
        PermissionTest.answer(camera, true, Manifest.permission.CAMERA);

        camera.findViewById(R.id.v_take).performClick();
        waitUntil("the picture", () -> camera.findViewById(R.id.tv_finish).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.tv_re_take).performClick();
        // Recreation follows the retake, so the picture just discarded must not survive into the
        // new instance.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        CameraActivity turned = controller.get();
        turned.findViewById(R.id.tv_finish).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        assertTrue(turned.isFinishing());
        // With no picture kept, finishing reports a cancel rather than an empty success.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(turned).getResultCode());
    }

    @Test
    public void mosaicSavesTheEditedPictureAsANewFile() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "m13-plate.jpg");
        // A 320 by 240 bitmap, compressed as JPEG at quality 90, gives the editor a real,
        // decodable file to open.
        Bitmap grey = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(source)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MosaicActivity mosaic = start(MosaicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MosaicActivity.class).putExtra("path", source.getPath()));
        mosaic.findViewById(R.id.tv_save).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
        String saved = shadowOf(mosaic).getResultIntent().getStringExtra("path");
        // The saved path must differ from the source, so the edit goes to a new file and the
        // original stays as it was.
        assertTrue(saved, !saved.equals(source.getPath()) && new File(saved).length() > 0);
    }
}
