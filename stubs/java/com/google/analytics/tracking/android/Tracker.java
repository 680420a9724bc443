/*
 * Stand-in for the analytics service's tracker, which can't be had here: it sends nothing, it
 * writes each event and exception it gets to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", "event " + category + " / " + action + " / " + label + " / " + value);
    }

    public void sendException(String description, Throwable throwable, boolean fatal) {
        Log.i("Tracker", "exception in " + description + (fatal ? " (fatal): " : ": ") + throwable);
    }
}
