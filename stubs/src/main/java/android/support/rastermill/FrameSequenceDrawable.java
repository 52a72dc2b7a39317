/*
 * Stand-in for the rastermill FrameSequenceDrawable (android.support.rastermill): plays a
 * FrameSequence, rendering each frame on the UI thread into one bitmap from the provider.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Draws the current frame of a FrameSequence and, while running, moves on after each delay. */
public class FrameSequenceDrawable extends Drawable implements Animatable, Runnable {

    /** Hands out the bitmap frames are drawn into, and takes it back on destroy. */
    public interface BitmapProvider {
        Bitmap acquireBitmap(int minWidth, int minHeight);

        void releaseBitmap(Bitmap bitmap);
    }

    private final FrameSequence sequence;
    private final BitmapProvider provider;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int frame;
    private long delay;
    private boolean running;

    public FrameSequenceDrawable(FrameSequence sequence, BitmapProvider provider) {
        this.sequence = sequence;
        this.provider = provider;
        bitmap = provider.acquireBitmap(sequence.getWidth(), sequence.getHeight());
        delay = sequence.getFrame(0, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    /** Shows the next frame (looping) and schedules the one after it. */
    @Override
    public void run() {
        frame = (frame + 1) % sequence.getFrameCount();
        delay = sequence.getFrame(frame, bitmap);
        invalidateSelf();
        // A delay of 10 ms or less (0 where the GIF gives none) is shown for 100 ms, as GIF
        // players do.
        scheduleSelf(this, SystemClock.uptimeMillis() + (delay > 10 ? delay : 100));
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + (delay > 10 ? delay : 100));
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Stops and gives the bitmap back to the provider; the drawable draws nothing afterwards. */
    public void destroy() {
        stop();
        provider.releaseBitmap(bitmap);
        bitmap = null;
    }

    @Override
    public int getIntrinsicWidth() {
        return sequence.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sequence.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
