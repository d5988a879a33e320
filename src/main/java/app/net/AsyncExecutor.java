package app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncExecutor {

    private static final int POOL_SIZE = 10;

    /**
     * At most 10 tasks run at once; the rest wait in the queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);
    private static Handler mainHandler;
    private static final Hashtable<Future, AsyncTask> futures = new Hashtable<Future, AsyncTask>();

    static {
        // Checks the submitted futures a single time, about 100 ms after the class loads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sleep(100);
                pollFutures();
            }
        }).start();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    static void pollFutures() {
        checkFutures();
    }

    public interface AsyncTask<T> extends Callable<T>, ValueConsumer<T> {

    }

    /**
     * call runs in the pool and accept runs on the main thread. If call throws, accept is never
     * called.
     */
    public static <T> void runAsync(final AsyncTask<T> task) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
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
        for (Map.Entry<Future, AsyncTask> entry : futures.entrySet()) {
            if (entry.getKey().isDone()) {
                try {
                    // accept runs on the polling thread, not the main thread. An entry is removed
                    // only after accept returns normally.
                    entry.getValue().accept(entry.getKey().get());
                    futures.remove(entry.getKey());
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

    /**
     * Runs on the main looper's thread, in the order posted.
     */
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
