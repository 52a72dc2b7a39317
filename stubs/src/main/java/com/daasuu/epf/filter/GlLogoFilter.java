// Stand-in for the filter that draws the app's logo on the video.
package com.daasuu.epf.filter;

import android.content.Context;

public class GlLogoFilter extends GlFilter {
    public GlLogoFilter(Context context) {
    }
}
