/*
 * Shared helpers for the tests and the start: the stub server on the port of the app's api_host
 * string, synthetic taps, the common video tap-and-scroll check and polling of the paused main
 * looper. waitFor alternates 20 ms of looper time with 20 ms of real sleep, so threads doing the
 * render or the network can post to the looper and the test sees those posts run; idle is built on
 * waitFor.
 */
package com.obvevex.model.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.danceman.e1124.t3vmstudio.R;
import com.obvevex.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: the stub server on the app's api_host, and waiting for work
 * of other threads while the paused main looper runs.
 */
public class TestSupport {
    public static void startServer() {
        // Only the port of api_host is used; if the string named no port, getPort would give -1.
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host)).getPort());
    }

    public static void stopServer() {
        StubServer.stop();
    }

    /** A finger down and up on the view, as a tap. */
    public static void tap(View v) {
        // Down and up at time 0 and point (1, 1) in the view's own coordinates, with no movement
        // in between, so the view treats it as a click.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A tap pauses the playing video and shows the status icon, a second tap plays it and hides
     * the icon, and scrolling the screen to y pauses it and shows the icon again.
     */
    public static void assertTapsAndScrollPause(VideoView video, View status, View scroll, int y) {
        tap(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, status.getVisibility());
        tap(video);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, status.getVisibility());
        // y must be far enough for the view to actually scroll; ShareActivity's test passes 100.
        scroll.scrollTo(0, y);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    /** Runs the main looper (its clock too) for about ms milliseconds while other threads work. */
    public static void idle(long ms) {
        int[] n = {0};
        // Counts 20 ms looper steps until they reach ms. For 500 this means 25 steps, about 500 ms
        // of looper time and 480 ms of sleep; anything over 10000 is capped by waitFor's limit.
        waitFor(() -> ++n[0] * 20 >= ms);
    }

    /** Runs the main looper (its clock too) until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 turns give at most 10 s of looper time and about as much real time.
        for (int i = 0; i < 500; i++) {
            // Runs the looper before checking, so work already queued can satisfy the condition
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is reported the same way as a timeout.
                return false;
            }
        }
        return false;
    }
}
