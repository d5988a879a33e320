/*
 * Confirms that the manifest registers ContextGetter under the app's contextgetter authority. It
 * also checks that, once the provider exists, ContextGetter.getOrCreateContext returns the very
 * Application instance the test runs in. The client is acquired inside try-with-resources, so it
 * is released right after the null check.
 */
package jobs.utils;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.pm.ProviderInfo;

import com.ralrevel.basic_utils.ContextGetter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

// Helpers that have no screen reach the running app through the ContextGetter provider the manifest registers.
public class ContextProviderTest extends AppTest {

    @Test
    public void globalContextIsTheRunningApp() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = app.getPackageManager().resolveContentProvider("com.privetor.activity.contextgetter", 0);
        assertEquals(ContextGetter.class.getName(), provider.name);
        // The system makes the app's providers as its process starts; here the first look-up makes it.
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority)) {
            assertNotNull(client);
        }
        // assertSame demands the same object, not merely an equal context.
        assertSame(app, ContextGetter.getOrCreateContext());
    }
}
