// Stand-in for ExoPlayerFilter's FilterTypeBean: one visual.json entry, sorted by order.
package com.daasuu.epf.bean;

public class FilterTypeBean implements Comparable<FilterTypeBean> {
    private int type;
    private int order;

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(FilterTypeBean other) {
        return Integer.compare(order, other.order);
    }
}
