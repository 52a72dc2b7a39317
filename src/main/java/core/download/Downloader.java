/*
 * Request ids come from a shared counter, and a started request sits in a static map for as long
 * as it runs. A worker copies the response into a temporary file, posts progress and the outcome
 * to the main thread, and removes the id in finally. Pause, resume and cancel reach a request only
 * through that map, so they do nothing before start or after the run ends. Once cancelled, a
 * request deletes its partial file and drops every callback it posted.
 */
package core.download;

import core.framework.app.common.thread.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads a URL into dir/fileName over HttpURLConnection on a worker thread. The data goes to
 * fileName + ".tmp" and is renamed when complete. Running downloads can be paused, resumed and
 * cancelled by id.
 */
public class Downloader {
    /**
     * Ids start at 1 and are never reused within the process, whatever request they go to.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * A concurrent map, because start adds entries on the caller's thread, run removes them on a
     * worker, and cancelAll iterates from any thread.
     */
    private static final Map<Integer, Request> RUNNING = new ConcurrentHashMap<>();

    public static Builder download(String url, String dir, String fileName) {
        return new Builder(url, dir, fileName);
    }

    /** Blocks the copy loop of download id until resume(id). */
    public static void pause(int id) {
        Request r = RUNNING.get(id);
        // An unknown or already finished id is ignored.
        if (r != null) r.setPaused(true);
    }

    public static void resume(int id) {
        Request r = RUNNING.get(id);
        if (r != null) r.setPaused(false);
    }

    /** Stops every running download; their partial files are deleted and no callback follows. */
    public static void cancelAll() {
        for (Request r : RUNNING.values()) r.cancel();
        // Each cancelled run also removes its own id in finally. Removing an id that is already
        // gone does nothing.
        RUNNING.clear();
    }

    public static class Builder {
        private final String url;
        private final String dir;
        private final String fileName;

        Builder(String url, String dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }

        /**
         * Each build gives an independent Request. Nothing is shared between two builds except the
         * static counter and map.
         */
        public Request build() {
            return new Request(url, dir, fileName);
        }
    }

    public static class Request {
        private final String url;
        private final File dir;
        private final String fileName;
        /**
         * Read on the worker for every chunk, so it should be set before start.
         */
        private OnProgressListener progressListener;
        /**
         * Assigned in start and used by run to take itself out of RUNNING.
         */
        private int id;
        /**
         * Read and written only inside synchronized methods, under this request's monitor.
         */
        private boolean paused;
        /**
         * volatile because cancel writes it on the caller's thread, while the copy loop and the
         * posted main-thread callbacks read it.
         */
        private volatile boolean cancelled;
        /**
         * volatile so that cancel, on another thread, sees the connection the worker opened.
         */
        private volatile HttpURLConnection connection;

        Request(String url, String dir, String fileName) {
            this.url = url;
            this.dir = new File(dir);
            this.fileName = fileName;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        /** Starts the download and returns its id (positive). */
        public int start(OnDownloadListener listener) {
            id = NEXT_ID.getAndIncrement();
            // The request is put in the map before the worker is started, so a pause or cancel
            // right after start finds it.
            RUNNING.put(id, this);
            ThreadUtils.runOnWorkThread(() -> run(listener));
            return id;
        }

        private void run(OnDownloadListener listener) {
            // The temporary file sits beside the target, e.g. "t1124.zip.tmp" next to "t1124.zip",
            // so the final rename stays inside one folder.
            File temp = new File(dir, fileName + ".tmp");
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 15 s to connect, and then up to 30 s of silence allowed on each read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                // Integer division keeps only the class of the code: 206 / 100 = 2 passes, while
                // 304 and 404 give 3 and 4 and fail.
                if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
                // This is -1 when the server sends no length. It is passed on unchanged in every
                // Progress.
                long total = connection.getContentLengthLong();
                // The folder is made only after a 2xx answer, so a failed request creates nothing.
                dir.mkdirs();
                long done = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // The pause check comes after a read, so a paused download holds up to 16
                        // KB already read in buf until resume or cancel wakes it.
                        waitWhilePaused();
                        // break leaves the loop. Try-with-resources then closes both streams
                        // before temp is deleted below.
                        if (cancelled) break;
                        out.write(buf, 0, n);
                        done += n;
                        if (progressListener != null) {
                            // A new immutable Progress for each chunk, because the listener runs
                            // later on the main thread and must see that chunk's numbers. With a
                            // listener set, this posts one main-thread message per chunk of up to
                            // 16 KB.
                            Progress p = new Progress(done, total);
                            post(() -> progressListener.onProgress(p));
                        }
                    }
                }
                // If the cancel instead made the read throw, the catch below deletes temp, and
                // post drops the error because cancelled is already set.
                if (cancelled) {
                    temp.delete();
                    return;
                }
                File target = new File(dir, fileName);
                // An older file with the same name is removed first so the rename can take its
                // place.
                target.delete();
                if (!temp.renameTo(target)) throw new IOException("Cannot rename " + temp);
                post(listener::onDownloadComplete);
            } catch (Exception e) {
                temp.delete();
                post(() -> listener.onError(new DownloadError(e)));
            } finally {
                // finally also runs after the cancelled early return, so the id always leaves the
                // map when the run ends.
                RUNNING.remove(id);
                if (connection != null) connection.disconnect();
            }
        }

        /** Runs r on the main thread unless the download was cancelled by then. */
        private void post(Runnable r) {
            // cancelled is checked when the runnable runs on the main thread, not when it is
            // posted. A cancel that comes in between still suppresses the callback.
            ThreadUtils.runOnUiThread(() -> {
                if (!cancelled) r.run();
            });
        }

        private synchronized void setPaused(boolean p) {
            paused = p;
            // notifyAll wakes the worker if it is blocked in waitWhilePaused.
            notifyAll();
        }

        /**
         * The loop checks again after every wakeup. A cancel wakes the wait and ends it even while
         * paused is still true.
         */
        private synchronized void waitWhilePaused() throws InterruptedException {
            while (paused && !cancelled) wait();
        }

        /**
         * synchronized because notifyAll needs the monitor. The local c reads the volatile field
         * only once.
         */
        private synchronized void cancel() {
            cancelled = true;
            notifyAll();
            // Closing the connection ends a blocked read at once.
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
        }
    }
}
