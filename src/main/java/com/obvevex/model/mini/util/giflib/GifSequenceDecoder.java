/*
 * Glide decoder that turns an input stream into a rastermill FrameSequenceDrawable. The drawable
 * takes its frame bitmaps from Glide's BitmapPool and returns them there, so frame memory is
 * reused. The requested width, height and options are not used; the whole stream is decoded as
 * given.
 */
package com.obvevex.model.mini.util.giflib;

import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.IOException;
import java.io.InputStream;

public class GifSequenceDecoder implements ResourceDecoder<InputStream, FrameSequenceDrawable> {

    /**
     * The pool the drawable's bitmap provider draws from and returns bitmaps to for as long as the
     * drawable lives.
     */
    private BitmapPool bitmapPool;

    public GifSequenceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }


    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // Accepts every stream without reading it, so whether the data is a frame sequence is only
        // found out in decode.
        return true;
    }

    @Override
    public Resource<FrameSequenceDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        FrameSequence sequence = FrameSequence.decodeStream(source);
        FrameSequenceDrawable frameSequenceDrawable = new FrameSequenceDrawable(sequence, new FrameSequenceDrawable.BitmapProvider() {
            @Override
            public Bitmap acquireBitmap(int minWidth, int minHeight) {
                // Each frame buffer is ARGB_8888 at the size the drawable asks for, taken from the
                // pool.
                return bitmapPool.get(minWidth, minHeight, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void releaseBitmap(Bitmap bitmap) {
                // Released frames go back to the pool for later frames or other loads.
                bitmapPool.put(bitmap);
            }
        });
        return new FrameSequenceDrawableResource(frameSequenceDrawable);
    }
}
