/*
 * Wraps a decoded FrameSequenceDrawable so Glide can cache it, weigh it by size and release it.
 * Glide calls get to hand the drawable out and recycle when the resource leaves use.
 */
package com.obvevex.model.mini.util.giflib;

import android.support.rastermill.FrameSequenceDrawable;

import com.bumptech.glide.load.engine.Resource;

/**
 * Glide resource holding a decoded FrameSequenceDrawable. Recycling stops it and gives its frame
 * bitmap back to the pool.
 */
public class FrameSequenceDrawableResource implements Resource<FrameSequenceDrawable> {

    private final FrameSequenceDrawable drawable;

    public FrameSequenceDrawableResource(FrameSequenceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Class<FrameSequenceDrawable> getResourceClass() {
        return FrameSequenceDrawable.class;
    }

    @Override
    public FrameSequenceDrawable get() {
        return drawable;
    }

    // Bytes of the ARGB_8888 frame bitmap.
    @Override
    public int getSize() {
        // Width times height times 4 bytes per pixel; for example, 100x80 gives 32,000. Glide uses
        // this number to weigh the resource in its caches.
        return drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4;
    }

    @Override
    public void recycle() {
        // The animation is stopped first and then destroyed. The wrapped drawable must not be
        // drawn after this.
        drawable.stop();
        drawable.destroy();
    }
}
