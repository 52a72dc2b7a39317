// Stand-in for the renderer's clip: a time range (microseconds) drawn with a filter group.
package com.obvevex.stub.render;

import com.daasuu.epf.filter.GlFilterGroup;

public class Clip {
    private final long startUs, endUs;
    private final GlFilterGroup filterGroup;

    public Clip(long startUs, long endUs, GlFilterGroup filterGroup) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.filterGroup = filterGroup;
    }
}
