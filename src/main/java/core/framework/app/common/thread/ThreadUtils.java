/*
 * Three process-wide places to run work: the main looper, a cached pool for long tasks such as
 * downloads, and a fixed pool of four threads for IO. Both pools are created when the class loads
 * and are never shut down.
 */
package core.framework.app.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on the main thread, a general work pool or an IO pool.
 */
public class ThreadUtils {
    // Daemon threads, so idle pool threads never keep the process alive.
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    };
    /**
     * A cached pool has no thread limit: it reuses idle threads and makes a new thread whenever
     * all are busy.
     */
    private static final ExecutorService WORK = Executors.newCachedThreadPool(DAEMON);
    /**
     * At most four IO tasks run at once. Further tasks wait in the pool's unbounded queue.
     */
    private static final ExecutorService IO = Executors.newFixedThreadPool(4, DAEMON);

    /** Runs at once on the main thread, otherwise posts to the main looper. */
    public static void runOnUiThread(Runnable r) {
        // On the main thread, r runs before this call returns. From any other thread, it runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // A new Handler for each call. They all share the main looper's queue, so the order of
            // posts is kept.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void runOnWorkThread(Runnable r) {
        WORK.execute(r);
    }

    public static void runOnIoThread(Runnable r) {
        IO.execute(r);
    }

    /** Runs r on the main thread after ms milliseconds. */
    public static void postDelayed(Runnable r, long ms) {
        // Always posted, even when called from the main thread, so r never runs before this call
        // returns.
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }
}
