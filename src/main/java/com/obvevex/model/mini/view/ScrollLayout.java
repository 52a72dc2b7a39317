/*
 * A ScrollView that sends its vertical offset on every change to one listener, and also brackets
 * each touch gesture with a start and a finish call. startY links the two touch calls: it is
 * written at finger down and read at finger up or cancel to give the distance scrolled.
 */
package com.obvevex.model.mini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The page's scrolling container: reports every scroll change, and the start and end of each
 * touch, to its listener.
 */
public class ScrollLayout extends ScrollView {

    public interface OnScrollChangedListener {
        /** The content scrolled to y. */
        void onScrollChanged(int y);

        /** A touch went down while the content stood at currentY. */
        default void onScrollStarted(int currentY) {
        }

        /** The touch ended; offset is how far the content scrolled during it. */
        default void onScrollFinished(int offset) {
        }
    }

    /**
     * Only one listener is kept. While it is null, no callback runs and no touch state is
     * recorded.
     */
    private OnScrollChangedListener listener;
    /**
     * The scroll offset at the last ACTION_DOWN. It is meaningful only between a down and its up
     * or cancel.
     */
    private int startY;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView's own handling runs first, and only then is the listener told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only the new vertical offset t is passed on. Horizontal changes still trigger a call
            // with the same y.
            listener.onScrollChanged(t);
        }
    }

    // Touches are seen here, before the children, so a child that takes them does not hide them.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // For example, a touch that goes down at 300 and ends at 450 reports an offset of
                // 150; scrolling back up gives a negative value. Scrolling from a fling after the
                // finger lifts is not part of that offset.
                startY = getScrollY();
                listener.onScrollStarted(startY);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onScrollFinished(getScrollY() - startY);
            }
        }
        // The event always goes on to ScrollView, so the listener can observe touches but never
        // consume them.
        return super.dispatchTouchEvent(ev);
    }
}
