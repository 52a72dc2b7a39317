// Stand-in for the video exporter: copies the input video to the output file on a worker thread, reporting progress.
package com.obvevex.stub.render;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoExporter {
    private final String inPath, outPath;
    private int fps, width, height;
    private Timeline timeline;
    private Listener listener;
    private volatile boolean cancelled;

    /** Export listener, called on the worker thread. */
    public interface Listener {
        /** Started. */
        void onStart();

        /** Progress, 0 to 1. */
        void onProgress(double fraction);

        /** Finished. */
        void onCompleted();

        /** Failed. */
        void onFailed(Exception e);
    }

    public VideoExporter(String inPath, String outPath) {
        this.inPath = inPath;
        this.outPath = outPath;
    }

    /** Sets the frame rate. */
    public VideoExporter frameRate(int fps) {
        this.fps = fps;
        return this;
    }

    /** Sets the output size. */
    public VideoExporter size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Sets the timeline. */
    public VideoExporter timeline(Timeline timeline) {
        this.timeline = timeline;
        return this;
    }

    /** Sets the listener. */
    public VideoExporter listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the export; a cancelled export stops without onCompleted(). */
    public VideoExporter start() {
        new Thread(() -> {
            listener.onStart();
            File in = new File(inPath);
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(outPath)) {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                for (int n; !cancelled && (n = is.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    done += n;
                    listener.onProgress((double) done / in.length());
                }
            } catch (Exception e) {
                listener.onFailed(e);
                return;
            }
            if (!cancelled) listener.onCompleted();
        }).start();
        return this;
    }

    /** Cancels the export. */
    public void cancel() {
        cancelled = true;
    }
}
