// Stand-in for the filter that draws the animation layer over the video: holds the layer.
package com.daasuu.epf.filter;

import android.content.Context;

import c.b.b.a_2;

public class LottieFilter extends GlFilter {
    private final a_2 layer;

    public LottieFilter(Context context, a_2 layer) {
        this.layer = layer;
    }
}
