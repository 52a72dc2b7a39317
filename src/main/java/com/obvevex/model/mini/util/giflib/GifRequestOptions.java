/*
 * Glide RequestOptions whose chained setters return GifRequestOptions. A run of option calls
 * therefore keeps this type and can be stored by GifRequestManager as its default options. Every
 * override forwards to the base and narrows the result with a cast. The class adds no fields, so
 * all state is the base's own. The class is final, and so are its two varargs methods, which lets
 * those methods carry @SafeVarargs.
 */
package com.obvevex.model.mini.util.giflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GifRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GifRequestOptions error(Drawable drawable) {
        return (GifRequestOptions) super.error(drawable);
    }

    @Override
    public GifRequestOptions fallback(int resourceId) {
        return (GifRequestOptions) super.fallback(resourceId);
    }

    @Override
    public GifRequestOptions fallback(Drawable drawable) {
        return (GifRequestOptions) super.fallback(drawable);
    }

    @Override
    public GifRequestOptions fitCenter() {
        return (GifRequestOptions) super.fitCenter();
    }

    @Override
    public GifRequestOptions format(DecodeFormat format) {
        return (GifRequestOptions) super.format(format);
    }

    @Override
    public GifRequestOptions frame(long value) {
        return (GifRequestOptions) super.frame(value);
    }

    /**
     * Freezes these options. Glide then refuses further changes unless autoClone has also been
     * set.
     */
    @Override
    public GifRequestOptions lock() {
        return (GifRequestOptions) super.lock();
    }

    @Override
    public GifRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GifRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GifRequestOptions optionalCenterCrop() {
        return (GifRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GifRequestOptions optionalCenterInside() {
        return (GifRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GifRequestOptions optionalCircleCrop() {
        return (GifRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public GifRequestOptions optionalFitCenter() {
        return (GifRequestOptions) super.optionalFitCenter();
    }

    /**
     * Unlike transform, the optional form skips resource types that have no matching
     * transformation instead of failing the load.
     */
    @Override
    public GifRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GifRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public <Y> GifRequestOptions optionalTransform(final Class<Y> resourceClass,
                                                   final Transformation<Y> transformation) {
        return (GifRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Uses the same size for both sides, e.g. override(64) gives 64 by 64.
     */
    @Override
    public GifRequestOptions override(int size) {
        return (GifRequestOptions) super.override(size);
    }

    /**
     * A fixed pixel size used in place of the size the target measures.
     */
    @Override
    public GifRequestOptions override(int width, int height) {
        return (GifRequestOptions) super.override(width, height);
    }

    @Override
    public GifRequestOptions placeholder(int resourceId) {
        return (GifRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public GifRequestOptions placeholder(Drawable drawable) {
        return (GifRequestOptions) super.placeholder(drawable);
    }

    @Override
    public GifRequestOptions priority(Priority priority) {
        return (GifRequestOptions) super.priority(priority);
    }

    /**
     * Copies over every value that other has set; values other never set stay as they are here.
     * GifRequestManager uses this on a new instance to convert plain options.
     */
    @Override
    public GifRequestOptions apply(BaseRequestOptions<?> other) {
        return (GifRequestOptions) super.apply(other);
    }

    /**
     * Stores a typed value under option. A later set on the same option replaces the earlier
     * value.
     */
    @Override
    public <Y> GifRequestOptions set(Option<Y> option,  Y y) {
        return (GifRequestOptions) super.set(option, y);
    }

    /**
     * Locks the options and marks them so that each later change is made on a copy, leaving this
     * instance unchanged.
     */
    @Override
    public GifRequestOptions autoClone() {
        return (GifRequestOptions) super.autoClone();
    }

    @Override
    public GifRequestOptions signature(Key signature) {
        return (GifRequestOptions) super.signature(signature);
    }

    @Override
    public GifRequestOptions centerCrop() {
        return (GifRequestOptions) super.centerCrop();
    }

    @Override
    public GifRequestOptions centerInside() {
        return (GifRequestOptions) super.centerInside();
    }

    @Override
    public GifRequestOptions circleCrop() {
        return (GifRequestOptions) super.circleCrop();
    }

    /**
     * Scales the target size, e.g. 0.25 on a 800 by 600 target loads at 200 by 150. Factors below
     * 0 or above 1 are rejected by Glide.
     */
    @Override
    public GifRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GifRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The base copy keeps the runtime class, so narrowing it to GifRequestOptions holds.
     */
    @Override
    public GifRequestOptions clone() {
        return (GifRequestOptions) super.clone();
    }

    @Override
    public GifRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GifRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GifRequestOptions theme(Resources.Theme theme) {
        return (GifRequestOptions) super.theme(theme);
    }

    /**
     * Network timeout in milliseconds for loads that fetch over HTTP.
     */
    @Override
    public GifRequestOptions timeout(int timeout) {
        return (GifRequestOptions) super.timeout(timeout);
    }

    @Override
    public GifRequestOptions decode(Class<?> resourceClass) {
        return (GifRequestOptions) super.decode(resourceClass);
    }

    @Override
    public GifRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GifRequestOptions) super.transform(transformation);
    }

    @Override
    public <Y> GifRequestOptions transform(Class<Y> resourceClass,
                                           Transformation<Y> transformation) {
        return (GifRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public GifRequestOptions disallowHardwareConfig() {
        return (GifRequestOptions) super.disallowHardwareConfig();
    }

    @SafeVarargs
    @Override
    public final GifRequestOptions transform(Transformation<Bitmap>... transformations) {
        return (GifRequestOptions) super.transform(transformations);
    }

    /**
     * Deprecated to match the base. It takes the same arguments as transform above.
     */
    @SafeVarargs
    @Override
    @Deprecated
    public final GifRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (GifRequestOptions) super.transforms(transformations);
    }

    @Override
    public GifRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GifRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public GifRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GifRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GifRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GifRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GifRequestOptions dontAnimate() {
        return (GifRequestOptions) super.dontAnimate();
    }

    @Override
    public GifRequestOptions dontTransform() {
        return (GifRequestOptions) super.dontTransform();
    }

    @Override
    public GifRequestOptions downsample(DownsampleStrategy strategy) {
        return (GifRequestOptions) super.downsample(strategy);
    }

    @Override
    public GifRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GifRequestOptions) super.encodeFormat(format);
    }

    @Override
    public GifRequestOptions encodeQuality(int quality) {
        return (GifRequestOptions) super.encodeQuality(quality);
    }

    @Override
    public GifRequestOptions error(int resourceId) {
        return (GifRequestOptions) super.error(resourceId);
    }

}
