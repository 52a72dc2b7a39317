/*
 * Stand-in for the rastermill native GIF frame sequence (android.support.rastermill): decodes
 * with Glide's Java GIF decoder instead.
 */
package android.support.rastermill;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A decoded GIF: its size, its frames and their delays. */
public class FrameSequence {

    private final StandardGifDecoder decoder;
    private final int[] pixels;

    private FrameSequence(StandardGifDecoder decoder) {
        this.decoder = decoder;
        pixels = new int[decoder.getWidth() * decoder.getHeight()];
    }

    /**
     * Reads a GIF stream, or returns null if it is not one. Other data is turned down after its
     * first three bytes, so large files (videos) are not read in.
     */
    public static FrameSequence decodeStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[16384];
        if (stream.read(buffer, 0, 3) != 3 || buffer[0] != 'G' || buffer[1] != 'I' || buffer[2] != 'F') {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(buffer, 0, 3);
        for (int n; (n = stream.read(buffer)) != -1; ) {
            data.write(buffer, 0, n);
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        boolean ok = decoder.read(data.toByteArray()) == GifDecoder.STATUS_OK && decoder.getFrameCount() > 0;
        return ok ? new FrameSequence(decoder) : null;
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Renders frame index into output (at least width x height) and returns its delay in ms.
     * Frames build on the ones before them, so going back starts again from the first frame.
     */
    public long getFrame(int index, Bitmap output) {
        if (index <= decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        Bitmap frame = null;
        while (decoder.getCurrentFrameIndex() < index) {
            if (frame != null) {
                frame.recycle();
            }
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        int w = getWidth();
        int h = getHeight();
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        frame.recycle();
        return decoder.getDelay(index);
    }
}
