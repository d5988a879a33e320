/*
 * Opens the registration camera with a limit of two pages, shoots twice, tries a third page and
 * then confirms. The sure button marks a shot page: it appears after each shot and hides once next
 * starts a new page. The result returns the paths of the saved files.
 */
package jobs.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.privetor.activity.R;
import com.ralrevel.toc.module.accident.RegistrationCameraActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The registration-certificate camera shoots one page after another up to its limit and hands the files back.
public class RegistrationPhotoTest extends AppTest {

    @Test
    public void twoPagesAreShotUpToTheLimitAndReturned() {
        RegistrationCameraActivity camera = start(RegistrationCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationCameraActivity.class).putExtra("max", 2));
        View sure = camera.findViewById(R.id.sure);

        camera.findViewById(R.id.camera).performClick();
        // The shot completes asynchronously, so the test waits for sure to appear rather than
        // idling once.
        waitUntil("the first page", () -> sure.getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After next the new page is empty, so sure must no longer be visible.
        assertTrue(sure.getVisibility() != View.VISIBLE);

        camera.findViewById(R.id.camera).performClick();
        waitUntil("the second page", () -> sure.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the button takes one tap a second
        camera.findViewById(R.id.tv_next).performClick(); // a third page is over the limit
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能添加2张图片", ShadowToast.getTextOfLatestToast());

        sure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // result_pics holds one path per shot page.
        ArrayList<String> pages = shadowOf(camera).getResultIntent().getStringArrayListExtra("result_pics");
        assertEquals(2, pages.size());
        // The paths can arrive before the files are written, so the test waits until both files
        // are non-empty.
        waitUntil("the saved pages", () -> new File(pages.get(0)).length() > 0 && new File(pages.get(1)).length() > 0);
        assertTrue(camera.isFinishing());
    }
}
