/*
 * Runs LaunchApp through JUnitCore outside a test runner and prints the trace of every failure.
 */
package com.privetor.activity.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric: `mvn -q test-compile exec:java` runs this. */
public class AppLauncher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a calling script can tell the
        // outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
