/*
 * Turns off the list's own scrolling in two ways: nested scrolling is disabled once at
 * construction, and the parent's height limit is replaced at every measure.
 */
package com.obvevex.model.mini.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView as tall as all its items, with nested scrolling off, so the enclosing
 * ScrollLayout does the scrolling.
 */
public class ScrollRecyclerView extends RecyclerView {

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so it already holds at the first layout.
        setNestedScrollingEnabled(false);
    }

    /**
     * The parent's heightSpec is ignored. A spec keeps its size in the low 30 bits, so
     * Integer.MAX_VALUE would spill into the mode bits; MAX_VALUE >> 2 = 536,870,911 fits.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A very large AT_MOST height lets every item be laid out.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
