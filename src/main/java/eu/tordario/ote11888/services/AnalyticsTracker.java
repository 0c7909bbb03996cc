/*
 * Gives the app one injected place to report events, timings and errors. The singleton holds no
 * state, and every call only formats its arguments into a single log line.
 */
package eu.tordario.ote11888.services;

import android.util.Log;

import javax.inject.Singleton;

import eu.tordario.ote11888.net.ClassNames;

/**
 * Records usage events, request timings and errors. There is no remote analytics service: each
 * one goes to the log.
 */
@Singleton
public class AnalyticsTracker {
    private static final String TAG = ClassNames.getSimpleTag(AnalyticsTracker.class);

    public void trackEvent(String category, String action, String label, long value) {
        // For example, category "search", action "run", label "x" and value 3 log as "event
        // search/run/x = 3".
        Log.i(TAG, "event " + category + "/" + action + "/" + label + " = " + value);
    }

    public void trackTiming(String category, long intervalMillis, String name, String label) {
        Log.i(TAG, "timing " + category + "/" + name + "/" + label + " = " + intervalMillis + " ms");
    }

    public void reportError(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
