/*
 * Makes every call in a fluent chain keep the GifRequestBuilder type: each override forwards to
 * Glide's RequestBuilder and narrows the result with a cast. The class adds no state and changes
 * no loading behaviour. All settings live in the base class. The cast works only when the base
 * method returns this builder or a copy of the same runtime class. Builders therefore come from
 * one of two constructors: the one GifRequestManager.as calls, or the copy constructor. A caller
 * sets options, gives a model through load, and then starts the request through the base class.
 */
package com.obvevex.model.mini.util.giflib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Cloneable is declared again so that clone() below can narrow its result. The base copy keeps the
 * runtime class, so a cloned builder is still a GifRequestBuilder.
 */
public class GifRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copy constructor. It takes a new target resource class and the settings of another builder.
     * getDownloadOnlyRequest uses it to turn this builder into one that yields a File while
     * keeping the subclass.
     */
    GifRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @Override
    public GifRequestBuilder<TranscodeType> timeout(int timeout) {
        return (GifRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @Override
    public GifRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GifRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public <Y> GifRequestBuilder<TranscodeType> transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (GifRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @Override
    public GifRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (GifRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    public GifRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (GifRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    /**
     * The deprecation mirrors the base method. It takes the same arguments as the transform
     * overload above.
     */
    @Override
    @Deprecated
    public GifRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        return (GifRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @Override
    public GifRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        return (GifRequestBuilder<TranscodeType>) super.transition(options);
    }

    @Override
    public GifRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (GifRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    /**
     * The error request must share TranscodeType so that its result can take the place of this
     * request's result in the same target.
     */
    @Override
    public GifRequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> builder) {
        return (GifRequestBuilder<TranscodeType>) super.error(builder);
    }

    @Override
    public GifRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GifRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GifRequestBuilder<TranscodeType> fallback(int resourceId) {
        return (GifRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    public GifRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (GifRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    public GifRequestBuilder<TranscodeType> fitCenter() {
        return (GifRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public GifRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (GifRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * Picks which video frame to decode, given as a time in microseconds.
     */
    @Override
    public GifRequestBuilder<TranscodeType> frame(long value) {
        return (GifRequestBuilder<TranscodeType>) super.frame(value);
    }

    /**
     * The base class calls this hook to build a download-only copy. Overriding it makes that copy
     * a GifRequestBuilder<File> made from this builder's settings rather than a plain base
     * builder.
     */
    @Override
    protected GifRequestBuilder<File> getDownloadOnlyRequest() {
        // DOWNLOAD_ONLY_OPTIONS is applied after the copy, so each value it sets replaces the
        // matching value from this builder.
        return new GifRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    public GifRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GifRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (GifRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (GifRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(Uri uri) {
        return (GifRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(File file) {
        return (GifRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GifRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Accepts a model of any type. Whether one of Glide's registered loaders can fetch it is only
     * found out when the request runs, not here.
     */
    @Override
    public GifRequestBuilder<TranscodeType> load(Object model) {
        return (GifRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(String string) {
        return (GifRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * Deprecated to match the base overload taking a URL.
     */
    @Override
    @Deprecated
    public GifRequestBuilder<TranscodeType> load(URL url) {
        return (GifRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public GifRequestBuilder<TranscodeType> load(byte[] model) {
        return (GifRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GifRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GifRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GifRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (GifRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @Override
    public GifRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GifRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * Merges the given options into this builder. Values set in options replace the ones already
     * here, and values options never set are left as they were.
     */
    @Override
    public GifRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GifRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public GifRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GifRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GifRequestBuilder<TranscodeType> centerCrop() {
        return (GifRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public GifRequestBuilder<TranscodeType> centerInside() {
        return (GifRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public GifRequestBuilder<TranscodeType> circleCrop() {
        return (GifRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public GifRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GifRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * The base copy keeps the runtime class, so narrowing the result to GifRequestBuilder holds.
     */
    @Override
    public GifRequestBuilder<TranscodeType> clone() {
        return (GifRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GifRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GifRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public GifRequestBuilder<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        return (GifRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    public <Y> GifRequestBuilder<TranscodeType> optionalTransform(Class<Y> resourceClass,
                                              Transformation<Y> transformation) {
        return (GifRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public GifRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (GifRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    /**
     * Uses one size for both sides, e.g. override(200) asks for a 200 by 200 result.
     */
    @Override
    public GifRequestBuilder<TranscodeType> override(int size) {
        return (GifRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    public GifRequestBuilder<TranscodeType> override(int width, int height) {
        // A fixed pixel size used instead of the size the target measures.
        return (GifRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GifRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (GifRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    public GifRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (GifRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GifRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (GifRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public GifRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GifRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public GifRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GifRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public <Y> GifRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GifRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GifRequestBuilder<TranscodeType> dontAnimate() {
        return (GifRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public GifRequestBuilder<TranscodeType> signature(Key signature) {
        return (GifRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * Scales the target size by this factor, e.g. 0.5 on a 400 by 300 view loads at 200 by 150.
     * Glide rejects factors below 0 or above 1.
     */
    @Override
    public GifRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GifRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GifRequestBuilder<TranscodeType> dontTransform() {
        return (GifRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public GifRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GifRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GifRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GifRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GifRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (GifRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    public GifRequestBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return (GifRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * Loads the same model at a fraction of the target size alongside the full request, e.g. 0.25
     * on a 400 pixel target gives a 100 pixel preview.
     */
    @Override
    public GifRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GifRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public GifRequestBuilder<TranscodeType> encodeQuality(int quality) {
        return (GifRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    public GifRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GifRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    public GifRequestBuilder<TranscodeType> error(int resourceId) {
        return (GifRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @SafeVarargs
    @Override
    public final GifRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GifRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    /**
     * Builds a fresh builder bound to a Glide instance, its manager and a context.
     * GifRequestManager.as calls this, so every builder that manager hands out is of this type.
     */
    GifRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
