/*
 * Helpers that act as a user supplying a picture. photo writes a small PNG into the app's cache,
 * shoot works the camera screen, and pick answers a slot's album choice with a file's path. pick
 * taps the slot, takes the latest popup and taps its album row, then answers the started picker
 * with a one-path Matisse selection list. It idles the main looper after each step so the screen's
 * handlers run in order.
 */
package jobs.vin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.caltevio.activity.comstoncamera.VinCameraActivity;
import com.privetor.activity.R;
import com.privetor.util.FileUtil;
import com.ralrevel.matisse.Matisse;

import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked from the album the way the picture slots of the VIN screens pick one: popup, album row, picker result. */
public final class Photos {
    private Photos() {
    }

    /**
     * A photo file whose picture differs from the other numbers' (a dark band at column 2n-2). It is
     * 8x8, the size the duplicate check hashes at: the test runner's graphics keep no pixels through scaling.
     */
    public static File photo(int n) {
        // Worked example: for n = 2, columns 2 and 3 are black (x / 2 == 1) and the rest white; n
        // = 1 darkens columns 0 and 1. Any n outside 1 to 4 gives an all-white picture, so such
        // photos all look the same.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                b.setPixel(x, y, x / 2 == n - 1 ? Color.BLACK : Color.WHITE);
            }
        }
        // The file name depends only on n, so calling photo again with the same n overwrites the
        // same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    /** Grants the camera and the storage, as a user does once. */
    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Takes a picture on the camera screen and confirms it once it is saved. */
    public static void shoot(VinCameraActivity camera) {
        camera.findViewById(R.id.camera).performClick();
        // Waits for the confirm button to show and for FileUtil's image file to hold bytes, so the
        // picture is saved before it is confirmed.
        AppTest.waitUntil("the picture", () -> camera.findViewById(R.id.sure).getVisibility() == View.VISIBLE && FileUtil.getFile("image").length() > 0);
        camera.findViewById(R.id.sure).performClick();
        // 100 ms of main-looper time lets the work that follows the confirm run before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the slot, chooses the album in the popup and answers the picker with the file. */
    public static void pick(Activity screen, int slot, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View album = popup.getContentView().findViewById(R.id.ll_from_album);
        album.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the album picker", picker);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file.getAbsolutePath());
        // The picker is answered with RESULT_OK and the path list under Matisse's selection-path
        // key, one path per pick.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
