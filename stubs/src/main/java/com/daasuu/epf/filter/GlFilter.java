// Stand-in for ExoPlayerFilter's GlFilter: base of the filters, no GL here.
package com.daasuu.epf.filter;

public class GlFilter {
}
