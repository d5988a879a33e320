/*
 * Background work goes through ThreadUtils.execute, and anything meant for the UI thread is posted
 * to one static Handler bound to the main looper. execute chains the two, so call runs off the
 * main thread and onResult runs on it.
 */
package com.privetor.thread;

import android.os.Handler;
import android.os.Looper;

import com.privetor.util.ThreadUtils;

/**
 * Runs work on the shared background threads of {@link ThreadUtils} and hands results back to
 * the main thread.
 */
public class ThreadHelper {

    /**
     * Bound to the main looper when the class loads, so posting works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A background job whose result is delivered on the main thread. */
    public interface Task {
        Object call() throws Exception;

        void onResult(Object result);
    }

    /**
     * Runs task.call() in the background, then task.onResult() on the main thread. A call that
     * throws delivers nothing.
     */
    public static void execute(final Task task) {
        ThreadUtils.execute(() -> {
            try {
                final Object result = task.call();
                // result is captured before posting, and null is delivered as it is. An exception
                // thrown by onResult happens later on the main thread, outside this try.
                MAIN.post(() -> task.onResult(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void runOnUi(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        ThreadUtils.execute(runnable);
    }
}
