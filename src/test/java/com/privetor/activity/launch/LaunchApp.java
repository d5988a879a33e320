/*
 * Drives the app in Robolectric from the manifest's launcher activity to the main screen, then
 * starts it a second time. Robolectric records the activities a screen starts instead of launching
 * them. start() therefore reads each recorded intent through the screen's shadow and builds the
 * next screen from it. followToMain and the consent branch step the main looper in small
 * increments while sleeping in real time, so that delayed tasks and StandInServer's answers on
 * other threads can both run. show prints each screen's visible texts and, when given a file name,
 * draws the screen into a PNG.
 */
package com.privetor.activity.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app (not a test: surefire skips it, AppLauncher runs it):
 * the launcher activity from the manifest is started as a user starts it and followed the way a
 * user goes on: on a fresh install the consent screen (saved to target/screenshots/consent.png),
 * agreeing, the splash's countdown, then the main screen, saved to target/screenshots/launch.png;
 * then a second start. The texts on each screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /** The stand-in backend (stubs/backend); it sets app.server.url before the Application reads its hosts. */
    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("Stand-in server: " + StandInServer.start());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An installed app carries a signing certificate (NaviActivity checks its hash); Robolectric's package has none.
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        // This resolves the launcher activity that the manifest declares. If none is declared, the
        // intent is null and the next lines fail.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so its views are laid out. idleMainLooper then runs the tasks those callbacks
        // posted.
        Activity splash = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        show(splash, null);

        // A fresh install: the splash asks for the privacy consent first; the user agrees.
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(splash).getNextStartedActivityForResult();
        // When the splash started nothing for a result, consentIntent stays null and the consent
        // branch is skipped.
        Intent consentIntent = forResult == null ? null : forResult.intent;
        // On the consent path this value is discarded (next is reset below), so followToMain waits
        // for the screen the splash starts after it receives the consent result.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        if (consentIntent != null) {
            Activity consent = Robolectric.buildActivity(
                    Class.forName(consentIntent.getComponent().getClassName()).asSubclass(Activity.class),
                    consentIntent).setup().visible().get();
            ShadowLooper.idleMainLooper();
            show(consent, "consent.png");
            View agree = consent.findViewById(context.getResources()
                    .getIdentifier("tv_go_main", "id", context.getPackageName()));
            System.out.println("The user taps " + ((TextView) agree).getText());
            agree.performClick();
            ShadowLooper.idleMainLooper();
            // The user allows the permissions the splash asks for next.
            Shadows.shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            // Robolectric passes no result between activities built separately, so consent's
            // result code and data are handed to the splash by hand.
            Shadows.shadowOf(splash).receiveResult(consentIntent,
                    Shadows.shadowOf(consent).getResultCode(), Shadows.shadowOf(consent).getResultIntent());
            // Cleared so that followToMain polls for the screen started in answer to the result,
            // not the intent read before consent.
            next = null;
        }
        Activity home = followToMain(splash, next);
        show(home, "launch.png");

        // A second start: the splash goes straight on to the main screen.
        Activity second = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        System.out.println("Second start:");
        show(followToMain(second, null), null);
    }

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    /** Lets the splash run its countdown until it starts the next screen, starts that screen and waits for its data. */
    private static Activity followToMain(Activity splash, Intent next) throws Exception {
        // This is a 30 s wall-clock deadline. Each pass advances the looper clock by 500 ms and
        // sleeps 100 ms, so the countdown runs on looper time. At most about 300 passes fit, which
        // allows up to roughly 150 s of looper time before giving up.
        long end = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("the splash started no screen");
        // Prints the short class name and the extras bundle passed to the next screen.
        System.out.println("The splash starts " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        // The window-focus callback is invoked by hand so that any work the screen does on gaining
        // focus runs.
        main.onWindowFocusChanged(true);
        // the stand-in answers on other threads: run the looper while they come in
        end = System.currentTimeMillis() + 3_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return main;
    }

    /** Prints the texts on the screen and, with a file name, saves it under target/screenshots. */
    private static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getName() + "; texts on screen:");
        printTexts(root);
        // Without a file name, only the texts are printed.
        if (file == null) return;
        // A screen that sizes itself for a translucent status bar (KeyboardHeightHelper adds the bar back to the
        // visible frame, which the host's window does not take off) is drawn whole, as a device shows it.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // For example, a 1920 px decor view whose content measures 1983 px makes the content the
        // drawn root, so nothing past the decor's bottom edge is cut off.
        if (content != null && content.getHeight() > root.getHeight()) root = content;
        // A root that has not been laid out has zero size, which createBitmap rejects, so 1080 by
        // 1920 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + file);
        // The path is relative to the working directory; mkdirs creates target/screenshots on the
        // first save and does nothing after that.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and contents are printed;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
