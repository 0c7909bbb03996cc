// Stand-in for BugSense's BugSenseHandler (a crash-reporting service that is not rebuilt here):
// starting a session only logs that it was started. Nothing is sent anywhere.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    private BugSenseHandler() {
    }

    /**
     * apiKey is never read; no crash handler is installed.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }
}
