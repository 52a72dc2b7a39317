// Stand-in for ExoPlayerFilter's FilterPngBean: one screening.json entry naming a lookup PNG type.
package com.daasuu.epf.bean;

public class FilterPngBean {
    private int sourceId;

    public int getSourceId() {
        return sourceId;
    }
}
