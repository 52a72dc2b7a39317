/*
 * Stores one boolean flag in the app's private "review" preferences file, read and written through
 * a short-lived wrapper.
 */
package com.obvevex.model.mini.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvevex.model.mini.base.MyApplication;

/**
 * Remembers whether the user already went through the in-app review.
 */
public class ReviewPrefs {
    private final SharedPreferences prefs;

    private ReviewPrefs() {
        // MyApplication.appContext must already be set when this runs.
        prefs = MyApplication.appContext.getSharedPreferences("review", Context.MODE_PRIVATE);
    }

    /** A view on the app's preferences (the system caches the file), always the current app's. */
    public static ReviewPrefs getInstance() {
        // A new wrapper is made on every call. All wrappers read the same file, so they see the
        // same flag.
        return new ReviewPrefs();
    }

    public boolean isReviewed() {
        return prefs.getBoolean("reviewed", false);
    }

    public void setReviewed(boolean reviewed) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following isReviewed already sees it.
        prefs.edit().putBoolean("reviewed", reviewed).apply();
    }
}
