/*
 * Runs as a Robolectric test. The back-end is started, and the launcher activity is resolved
 * through the package manager. Each activity the app goes to is built, given time to settle and
 * printed, and is then polled for the next activity it starts, until none follows or the time
 * budget ends.
 */
package eu.tordario.ote11888;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see the README): the host's part. It starts the stand-in back-end, launches
 * the app from the launcher activity that the manifest names, as a phone with telephony would, lets
 * it run and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Declares the telephony feature, so code checking for it sees a phone.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws if no activity answers the launcher intent; the first match is used.
        ResolveInfo launcher = packageManager.queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        // The budget comes from the start.seconds system property, default 5, and covers the whole
        // run rather than each screen.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        Intent next = launch;
        while (next != null && System.currentTimeMillis() < end) {
            // The intent is passed in, so its extras reach the new activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestSupport.settle();
            print(activity);
            next = null;
            // If time runs out here, next stays null and the outer loop ends too.
            while (next == null && System.currentTimeMillis() < end) {
                TestSupport.settle();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void print(Activity activity) {
        CharSequence title = activity.getTitle();
        // The action bar title, when set, wins over the window title.
        if (activity instanceof org.holoeverywhere.app.Activity) {
            ActionBar actionBar = ((org.holoeverywhere.app.Activity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.getTitle() != null) {
                title = actionBar.getTitle();
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + title);
        for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
            // Line breaks are flattened, so each text prints on one line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
