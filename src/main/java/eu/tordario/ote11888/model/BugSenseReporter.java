/*
 * Starts a BugSense crash-reporting session at most once per instance. It does so only when
 * CallerIdSettings reports caller-ID notification support for the application context, and the
 * injection annotations mark it as a single shared instance.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.net.ClassNames;

@javax.inject.Singleton
public class BugSenseReporter {
    private static final String tag = ClassNames.getSimpleTag(BugSenseReporter.class);

    private final Context context;
    private boolean initialized = false;

    @javax.inject.Inject
    public BugSenseReporter(Context context) {
        // Keeps the application context instead of the caller's, so this long-lived object does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void initBugSense() {
        if (!initialized) {
            if (CallerIdSettings.supportsCallerIdNotifications(context)) {
                try {
                    BugSenseHandler.initAndStartSession(context, context.getString(R.string.apikey));
                } catch (Exception ex) {
                    Log.e(tag, "Cannot initialize BugSense", ex);
                }
            }
            // Set even when support is missing or startup throws, so later calls do nothing and
            // never retry.
            initialized = true;
        }
    }
}
