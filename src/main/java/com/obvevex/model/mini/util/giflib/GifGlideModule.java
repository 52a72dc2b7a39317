/*
 * Glide finds this module through its annotation. The module adds GifSequenceDecoder, built with
 * Glide's bitmap pool, as the first decoder from InputStream to FrameSequenceDrawable.
 */
package com.obvevex.model.mini.util.giflib;

import android.content.Context;
import android.support.rastermill.FrameSequenceDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide setup: streams can be decoded into FrameSequenceDrawable, ahead of Glide's own
 * decoders.
 */
@GlideModule
public class GifGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this decoder ahead of any decoder already registered for the same
        // InputStream to FrameSequenceDrawable pair.
        registry.prepend(InputStream.class, FrameSequenceDrawable.class, new GifSequenceDecoder(glide.getBitmapPool()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip modules declared in AndroidManifest, so only this
        // annotated module configures it.
        return false;
    }
}
