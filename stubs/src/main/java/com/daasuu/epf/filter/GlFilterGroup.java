// Stand-in for ExoPlayerFilter's GlFilterGroup: the ordered filters of a clip, no GL here.
package com.daasuu.epf.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlFilterGroup extends GlFilter {
    private final List<GlFilter> filters;
    private boolean initialized;

    public GlFilterGroup(Context context, GlFilter... filters) {
        this.filters = new ArrayList<>(Arrays.asList(filters));
    }

    /** Marks the group ready for drawing (the GL programs are not built here). */
    public void initProgramHandle() {
        initialized = true;
    }

    /** Appends a filter. */
    public void addFilters(GlFilter filter) {
        filters.add(filter);
    }
}
