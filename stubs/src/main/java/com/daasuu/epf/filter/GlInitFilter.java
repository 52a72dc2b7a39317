// Stand-in for ExoPlayerFilter's pass-through filter.
package com.daasuu.epf.filter;

public class GlInitFilter extends GlFilter {
}
