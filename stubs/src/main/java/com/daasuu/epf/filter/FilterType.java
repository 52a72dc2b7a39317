// Stand-in for ExoPlayerFilter's FilterType: maps a filter type to its filter and lookup PNG.
package com.daasuu.epf.filter;

import android.content.Context;

import com.daasuu.epf.bean.FilterTypeBean;

public class FilterType {
    /** The filter of the bean's type: the lookup PNG of that type. */
    public static GlFilter getGlFilter(FilterTypeBean bean, Context context, GlFilterGroup group) {
        return new GlPngFilter(context, getFilterPngByType(bean.getType()));
    }

    /** The lookup PNG asset of a type, e.g. "filter/lut_3.png". */
    public static String getFilterPngByType(int type) {
        return "filter/lut_" + type + ".png";
    }
}
