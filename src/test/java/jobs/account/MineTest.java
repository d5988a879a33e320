package jobs.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privetor.activity.LoginActivity;
import com.privetor.activity.MoreActivity;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.component.mine.ZoomImageView;
import com.ralrevel.toc.module.mine.EditHeadActivity;
import com.ralrevel.toc.module.mine.EditUserInfoActivity;
import com.ralrevel.toc.module.mine.MineActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jobs.community.Community;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Covers the profile page and the screens reached from it, each test signing in through Community
 * with a phone number of its own. Screens are started with start, and the intents they launch are
 * taken with nextStarted and used to start the next screen. Asynchronous loads are awaited with
 * waitUntil. The last test sends hand-built multi-touch events to the head-photo crop view and
 * reads the resulting translation from its image matrix.
 */
public class MineTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id belonging to another kind of view throws.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void minePageShowsProfileAndCounts() {
        MineActivity out = start(MineActivity.class);
        // With no signIn yet, the page shows its login prompt.
        assertEquals("立即登录", text(out, R.id.tv_login));

        Community.signIn("13800000101");
        MineActivity mine = start(MineActivity.class);
        // The name is a prefix plus the masked number: 13800000101 keeps its first three and last
        // four digits, giving 138****0101.
        waitUntil("the profile", () -> text(mine, R.id.tv_login).equals("车友138****0101"));
        waitUntil("the counts", () -> text(mine, R.id.tv_jifen_desc).equals("100积分"));
        // Read without a wait, right after the points text has arrived.
        assertEquals("3张可用", text(mine, R.id.tv_coupon));
    }

    @Test
    public void editProfileSavesNickname() throws Exception {
        Community.signIn("13800000102");
        MineActivity mine = start(MineActivity.class);
        waitUntil("the profile", () -> text(mine, R.id.tv_login).startsWith("车友"));
        mine.findViewById(R.id.ll_login).performClick();
        // nextStarted takes the intent that mine launched, which then starts the edit screen as
        // the app would.
        Intent next = nextStarted(mine);
        assertEquals(EditUserInfoActivity.class.getName(), next.getComponent().getClassName());

        EditUserInfoActivity edit = start(EditUserInfoActivity.class, next);
        EditText nick = edit.findViewById(R.id.et_user_nickname);
        // An empty nickname is refused with a toast before anything is sent.
        nick.setText("");
        edit.findViewById(R.id.tv_commit).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        nick.setText("老司机");
        edit.findViewById(R.id.tv_commit).performClick();
        waitUntil("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's user record, looked up by phone number, must hold the new nickname.
        assertTrue(Community.ask("util/user_authorized/user_info", "tel", "13800000102").contains("老司机"));
    }

    /** A head cropped in an earlier visit is left in Pictures; a nickname change alone keeps the head image. */
    @Test
    public void aNicknameChangeKeepsTheHeadImage() throws Exception {
        // Places a 40 by 40 JPEG named temp.head_image in the public Pictures folder, so a head
        // image file already exists before the edit screen opens.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "temp.head_image"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Community.signIn("13800000105");
        MineActivity mine = start(MineActivity.class);
        waitUntil("the profile", () -> text(mine, R.id.tv_login).startsWith("车友"));
        mine.findViewById(R.id.ll_login).performClick();
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, nextStarted(mine));

        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText("新手");
        edit.findViewById(R.id.tv_commit).performClick();
        waitUntil("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String profile = Community.ask("util/user_authorized/user_info", "tel", "13800000105");
        // Spaces are stripped so the empty head_img check holds whatever spacing the JSON uses.
        // The profile serves as the failure message.
        assertTrue(profile, profile.contains("新手") && profile.replace(" ", "").contains("\"head_img\":\"\""));
    }

    /** A gated entry asks a signed-out user to log in first, then goes on to where the user was headed. */
    @Test
    public void gatedEntryContinuesAfterLogin() {
        // There is no signIn here, so the orders entry requires a login first.
        MineActivity mine = start(MineActivity.class);
        mine.findViewById(R.id.lin_order).performClick();
        Intent login = nextStarted(mine);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity screen = start(LoginActivity.class, login);
        ((EditText) screen.findViewById(R.id.user_phonenumber)).setText("13800000104");
        screen.findViewById(R.id.get_vcode).performClick();
        waitUntil("the code", () -> backend.StandInServer.sentCode("13800000104") != null);
        ((EditText) screen.findViewById(R.id.verification_code)).setText(backend.StandInServer.sentCode("13800000104"));
        screen.findViewById(com.caltevio.activity.R.id.fl_check).performClick();
        screen.findViewById(R.id.login_button).performClick();
        // The login screen closes a second after its success message.
        waitUntil("the login screen to close", () -> {
            // Each poll advances the looper by 200 ms, so the one-second delayed close comes due
            // after about five polls.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return screen.isFinishing();
        });
        // The login intent was already taken from mine, so this reads the next one mine started
        // after the login: the orders page.
        assertEquals(MyOrderActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
    }

    @Test
    public void logoutFromSettings() {
        Community.signIn("13800000103");
        MoreActivity more = start(MoreActivity.class);
        assertEquals("13800000103", text(more, R.id.tv_phone_number));
        assertEquals(View.VISIBLE, more.findViewById(R.id.btn_logout).getVisibility());
        more.findViewById(R.id.btn_logout).performClick();
        // Logging out clears the device id, which the login tests read as proof of sign-in, and
        // closes the settings screen.
        assertFalse(Car300Application.getInstance().hasDeviceId());
        assertTrue(more.isFinishing());
    }

    /** A pinch, one finger lifted, then a drag with the other: the photo moves by the drag alone. */
    @Test
    public void dragAfterPinchMovesTheHeadPhotoByTheDragOnly() throws Exception {
        // A 200 by 100 PNG in the cache directory is the photo the crop screen loads from its
        // imagePath extra.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditHeadActivity crop = start(EditHeadActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditHeadActivity.class)
                .putExtra("imagePath", photo.getPath()));
        ZoomImageView zoom = crop.findViewById(R.id.zoom_image);
        // Taken after start, so only the gestures below count and not the initial fitting of the
        // image.
        float before = translateX(zoom);

        touch(zoom, MotionEvent.ACTION_DOWN, 100);
        // A second finger, at index 1, lands at x 300. Both fingers stay still, so no scale change
        // is expected.
        touch(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        // No index bits are set, so pointer index 0, the finger at 100, is the one lifted.
        touch(zoom, MotionEvent.ACTION_POINTER_UP, 100, 300);
        // One finger remains, now at 310. That is 10 px from the remaining finger's 300 but 210 px
        // from the lifted finger's 100, so the expected 10 shows the drag is measured from the
        // finger still down.
        touch(zoom, MotionEvent.ACTION_MOVE, 310);

        // Allows 0.01 px of floating-point error.
        assertEquals(10f, translateX(zoom) - before, 0.01f);
    }

    private static float translateX(ZoomImageView zoom) {
        float[] values = new float[9];
        // Values are read from a copy of the view's image matrix, and MTRANS_X is its x
        // translation.
        new Matrix(zoom.getImageMatrix()).getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** One event with a finger at each of xs (all at y 40). */
    private static void touch(View v, int action, float... xs) {
        // Pointer ids equal their index, every pointer is a finger, and all of them sit at y 40.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 40;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta and button state are 0, x and y precision
        // are 1, and device id, edge flags, source and flags are all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and is not used again.
        event.recycle();
    }
}
