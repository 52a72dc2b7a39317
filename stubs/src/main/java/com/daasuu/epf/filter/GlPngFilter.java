// Stand-in for the filter that blends a PNG (lookup image) into the video: holds its path.
package com.daasuu.epf.filter;

import android.content.Context;

public class GlPngFilter extends GlFilter {
    private final String png;

    public GlPngFilter(Context context, String png) {
        this.png = png;
    }
}
