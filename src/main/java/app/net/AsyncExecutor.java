/*
 * Runs work off the main thread on a shared pool of ten threads and hands results back through a
 * callback. runAsync calls the task on the pool and posts accept to the Android main thread.
 * submit instead stores the Future in a table. A polling thread, started when the class loads,
 * scans that table about every 100 ms and calls accept for each finished task. Loading the class
 * also creates the Handler bound to the main looper that postToMain uses.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncExecutor {

    private static final int POOL_SIZE = 10;

    /**
     * At most ten tasks run at once; further ones wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);
    private static Handler mainHandler;
    /**
     * Maps each submitted Future to its task; submit adds entries and checkFutures removes them.
     */
    private static final Hashtable<Future, AsyncTask> futures = new Hashtable<Future, AsyncTask>();

    static {
        // Checks the submitted futures about every 100 ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    sleep(100);
                    pollFutures();
                }
            }
        }).start();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    static void pollFutures() {
        checkFutures();
    }

    public interface AsyncTask<T> extends Callable<T>, ValueConsumer<T> {

    }

    public static <T> void runAsync(final AsyncTask<T> task) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // If call throws, the exception is printed and accept is never invoked, so the
                    // caller gets neither a result nor an error signal.
                    final T value = task.call();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            task.accept(value);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void checkFutures() {
        // Iterates over a copy of the entries, so submit can add futures while the scan runs.
        for (Map.Entry<Future, AsyncTask> entry : new ArrayList<Map.Entry<Future, AsyncTask>>(futures.entrySet())) {
            if (entry.getKey().isDone()) {
                // A done entry is removed before it is handled, so the repeated polling handles it
                // once even when its task or accept throws.
                futures.remove(entry.getKey());
                try {
                    // accept runs on the polling thread, not the main thread.
                    entry.getValue().accept(entry.getKey().get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static <T> void submit(AsyncTask<T> task) {
        Future future = executor.submit(task);
        futures.put(future, task);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void sleep(int mills) {
        try {
            Thread.sleep(mills);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
