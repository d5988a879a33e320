package testsupport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in runs (and app.server.url points the app at it)
 * before the Application starts; helpers start screens and wait for answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** An installed app carries a signing certificate (its hash is checked on start); Robolectric's package has none. */
    @Before
    public void signPackage() {
        // getInternalMutablePackageInfo changes the PackageInfo the shadow package manager hands
        // out, so the app's start-up check finds one certificate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("00")};
    }

    /** Each test is a fresh install: the DataLoader singleton would keep an earlier test's Application and its prefs. */
    @Before
    public void freshDataLoader() throws Exception {
        // instance_ is a private static field, so reflection sets it with a null receiver.
        // Clearing it means the next DataLoader use cannot reach the previous test's Application.
        java.lang.reflect.Field instance = com.privetor.data.DataLoader.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The system creates the manifest's providers as the process starts; ContextGetter would otherwise keep an earlier test's Application. */
    @Before
    public void createProviders() {
        // Acquiring a client makes Robolectric create the provider registered under this
        // authority. The client is closed at once, because only the creation matters.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.privetor.activity.contextgetter").close();
    }

    /** ButterKnife's shared debounce flag is turned back on by a message on the main looper; an earlier test's tap can leave it off when that looper is reset. */
    @Before
    public void clicksEnabled() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // true is the state in which ButterKnife's debounced listeners accept the next click.
        enabled.set(null, true);
    }

    /** The share dialog's "showing" flag is cleared by its dismiss message on the main looper; an earlier test's dialog can leave it set when that looper is reset. */
    @Before
    public void shareDialogClosed() throws Exception {
        java.lang.reflect.Field showing = com.privetor.util.share.ShareUtils.class.getDeclaredField("dialogShowing");
        showing.setAccessible(true);
        // false is the state in which a new share dialog may be shown.
        showing.set(null, false);
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Screens a test started are closed after it, so none reacts while the next test's app starts. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            try {
                // Tears down in lifecycle order. A throw skips only that screen, and the list is
                // cleared after the loop either way.
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
                // a screen that already finished itself
            }
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on OkHttp threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 15 s from the first call.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Runs every task due on the main looper, including callbacks that OkHttp threads
            // posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked after each idle and before the deadline test, so it gets
            // one last check after the final idle. fail throws and ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // A short sleep gives background threads time to post their answers before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a screen the way its caller does: created, started, resumed and visible. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, post-create and resume, and visible()
        // attaches its window so views can be found and clicked.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        started.add(controller);
        // Flushes work the screen posted while starting, so callers see its state after start-up.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // A plain explicit intent with no extras, which is how the tests reach the screens' no-URL
        // branches.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen the app started last (asserts that it is the expected one). */
    protected static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so the next call gives the
        // following screen or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no screen was started from " + from.getClass().getSimpleName());
        return next;
    }
}
