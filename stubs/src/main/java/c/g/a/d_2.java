// Stand-in for the renderer's clip: a time range (microseconds) drawn with a filter group.
package c.g.a;

import com.daasuu.epf.filter.GlFilterGroup;

public class d_2 {
    private final long startUs, endUs;
    private final GlFilterGroup filterGroup;

    public d_2(long startUs, long endUs, GlFilterGroup filterGroup) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.filterGroup = filterGroup;
    }
}
