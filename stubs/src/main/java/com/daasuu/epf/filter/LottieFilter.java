// Stand-in for the filter that draws the animation layer over the video: holds the layer.
package com.daasuu.epf.filter;

import android.content.Context;

import com.obvevex.stub.render.AnimationLayer;

public class LottieFilter extends GlFilter {
    private final AnimationLayer layer;

    public LottieFilter(Context context, AnimationLayer layer) {
        this.layer = layer;
    }
}
