// Stand-in for the video exporter: copies the input video to the output file on a worker thread, reporting progress.
package c.b.c.d;

import c.g.a.c_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class f_2 {
    private final String inPath, outPath;
    private int fps, width, height;
    private c_2 timeline;
    private b_2 listener;
    private volatile boolean cancelled;

    /** Export listener, called on the worker thread. */
    public interface b_2 {
        /** Started. */
        void a();

        /** Progress, 0 to 1. */
        void b(double fraction);

        /** Finished. */
        void c();

        /** Failed. */
        void d(Exception e);
    }

    public f_2(String inPath, String outPath) {
        this.inPath = inPath;
        this.outPath = outPath;
    }

    /** Sets the frame rate. */
    public f_2 F(int fps) {
        this.fps = fps;
        return this;
    }

    /** Sets the output size. */
    public f_2 K(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Sets the timeline. */
    public f_2 E(c_2 timeline) {
        this.timeline = timeline;
        return this;
    }

    /** Sets the listener. */
    public f_2 J(b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the export; a cancelled export stops without c(). */
    public f_2 L() {
        new Thread(() -> {
            listener.a();
            File in = new File(inPath);
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(outPath)) {
                byte[] buf = new byte[64 * 1024];
                long done = 0;
                for (int n; !cancelled && (n = is.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    done += n;
                    listener.b((double) done / in.length());
                }
            } catch (Exception e) {
                listener.d(e);
                return;
            }
            if (!cancelled) listener.c();
        }).start();
        return this;
    }

    /** Cancels the export. */
    public void D() {
        cancelled = true;
    }
}
