/*
 * Glide request manager whose requests are all GifRequestBuilder instances and whose default
 * options are held as GifRequestOptions. as() is the only place here that creates builders. The
 * asBitmap, asDrawable, asFile, asGif, load and download overrides call up to the base and narrow
 * the result; that narrowing relies on the base building its requests through as().
 * setRequestOptions wraps plain options before handing them to the base, so the stored defaults
 * keep the subclass type.
 */
package com.obvevex.model.mini.util.giflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GifRequestManager extends RequestManager {

    public GifRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GifRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GifRequestManager) super.addDefaultRequestListener(requestListener);
    }

    /**
     * Synchronized like the base method, because the default options are shared by every request
     * this manager later builds.
     */
    @Override
    public synchronized GifRequestManager applyDefaultRequestOptions(RequestOptions options) {
        return (GifRequestManager) super.applyDefaultRequestOptions(options);
    }

    /**
     * Every request of this manager is built with a {@link GifRequestBuilder}.
     */
    @Override
    public <ResourceType> GifRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GifRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GifRequestBuilder<Bitmap> asBitmap() {
        return (GifRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GifRequestBuilder<Drawable> asDrawable() {
        return (GifRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GifRequestBuilder<File> asFile() {
        return (GifRequestBuilder<File>) super.asFile();
    }

    @Override
    public GifRequestBuilder<GifDrawable> asGif() {
        return (GifRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * The result type is File: the model is fetched into the cache and the file is returned
     * instead of a decoded image.
     */
    @Override
    public GifRequestBuilder<File> download(Object model) {
        return (GifRequestBuilder<File>) super.download(model);
    }

    @Override
    public GifRequestBuilder<File> downloadOnly() {
        return (GifRequestBuilder<File>) super.downloadOnly();
    }

    /**
     * Each load starts as a Drawable request, so the result is typed Drawable whatever the model's
     * type.
     */
    @Override
    public GifRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (GifRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    public GifRequestBuilder<Drawable> load(Drawable drawable) {
        return (GifRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public GifRequestBuilder<Drawable> load(Uri uri) {
        return (GifRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public GifRequestBuilder<Drawable> load(File file) {
        return (GifRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public GifRequestBuilder<Drawable> load(Integer resourceId) {
        return (GifRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public GifRequestBuilder<Drawable> load(Object model) {
        return (GifRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public GifRequestBuilder<Drawable> load(String string) {
        return (GifRequestBuilder<Drawable>) super.load(string);
    }

    @Deprecated
    @Override
    public GifRequestBuilder<Drawable> load(URL url) {
        return (GifRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    public GifRequestBuilder<Drawable> load(byte[] model) {
        return (GifRequestBuilder<Drawable>) super.load(model);
    }


    @Override
    public synchronized GifRequestManager setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GifRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    // Plain options are wrapped so the stored options are always GifRequestOptions.
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that are already GifRequestOptions are passed on as they are.
        if (requestOptions instanceof GifRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // Otherwise a new GifRequestOptions takes every value the given options have set. The
            // caller's object is not the one handed to the base, so later changes to it do not
            // reach this manager.
            super.setRequestOptions(new GifRequestOptions().apply(requestOptions));
        }
    }
}
