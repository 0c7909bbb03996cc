/*
 * Helpers the tests share: starting the back-end, a fix for the network provider, a reflective
 * configuration tweak, polling the main looper until a condition or a time holds, and reading
 * toasts and visible texts from view trees. waitFor underlies settle and the tests' waits for
 * loaded screens.
 */
package eu.tordario.ote11888;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the tests: the stand-in back-end, waiting for background work, and reading screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in back-end on the port configuration.json points at, once per JVM. */
    public static void startBackend() {
        BackendServer.start();
    }

    /** The network provider reports a fix in Athens centre. */
    public static void simulateFixInAthens(LocationManager manager) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.9755);
        fix.setLongitude(23.7348);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Sets a configuration section's maxResults to 0, as when the key is absent: no cap. */
    public static void withoutResultLimit(Object section) throws Exception {
        // getDeclaredField sees only the section's own class, so an inherited field throws
        // NoSuchFieldException.
        Field maxResults = section.getClass().getDeclaredField("maxResults");
        maxResults.setAccessible(true);
        maxResults.setInt(section, 0);
    }

    /**
     * Runs the main looper, its clock moving on as time passes, until the condition holds;
     * background tasks run on real threads.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // A 15 second limit per call.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each round advances the looper clock by 20 ms so delayed posts run, then checks
                // the condition.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error, so the catch below does
                    // not wrap it.
                    fail("condition not met in time");
                }
                // A real sleep gives background threads time to post their results.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from sleep become test failures.
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and background work settle for a while. */
    public static void settle() {
        // The condition depends only on time, so this always idles for about 500 ms, in 20 ms
        // rounds.
        final long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The text of the latest toast; HoloEverywhere's toasts carry it in their own view. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; a toast whose view is not a TextView throws
        // ClassCastException.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; a view's own text comes before its children's, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first visible text view under a view whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
