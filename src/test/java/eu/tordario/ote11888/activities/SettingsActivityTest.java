/*
 * Exercises SettingsActivity under Robolectric, tapping preference rows by text and answering its
 * dialogs. open() sets whether the device reports telephony, builds the activity and idles the
 * main looper; tap() finds a laid-out row by text and clicks it at its adapter position. The tests
 * cover how the caller id mode sets its summary, the notifications row and
 * CallerIdSettings.isCallerIdEnabled together with the Wi-Fi state; that a change marks backup
 * data changed and the BackupAgent covers the written preference files; the lock without
 * telephony; clearing history only on yes; and the about rows.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.app.BackupAgent;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.services.FavoriteCategories;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/**
 * tap() only looks at rows that are laid out, which the h900dp screen height makes room for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SettingsActivityTest {

    /**
     * Shared application, used to set system features and connectivity and to locate the app's
     * files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity open(boolean telephony) {
        // Set before build, since the screen reads the telephony feature when it starts, as the
        // test without telephony shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the list row that shows the text. */
    private static void tap(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestSupport.findText(row, text) != null) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition; the third child with two rows scrolled off is position
                // 4.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                // Idles so a dialog or change started by the click is in place before the caller
                // goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no laid-out row shows the text, instead of silently clicking
        // nothing.
        fail("no row " + text);
    }

    private static ListView list(SettingsActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private void pickCallerId(SettingsActivity activity, String entry) {
        tap(list(activity), "Αναγνώριση κλήσεων");
        // The mode is picked from the list of the latest dialog, found by the entry's text.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), entry);
    }

    private void answerClearHistory(SettingsActivity activity, int button) {
        tap(list(activity), "Διαγραφή ιστορικού");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the button lets the answer's work run before the stored lists are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean notificationsEnabled(SettingsActivity activity) {
        return TestSupport.findText(list(activity), "Ειδοποιήσεις").isEnabled();
    }

    private void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi or connected mobile; only the type differs
        // between the two cases.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void callerIdModeSetsSummaryNotificationsAndSwitch() {
        SettingsActivity activity = open(true);
        // With telephony the default summary is the Wi-Fi-only one, and caller id then follows the
        // network: off on mobile, on with Wi-Fi.
        assertNotNull(TestSupport.findText(list(activity), "Μόνο μέσω Wi-Fi"));
        assertTrue(notificationsEnabled(activity));
        wifi(false);
        assertFalse(CallerIdSettings.isCallerIdEnabled(activity));
        wifi(true);
        assertTrue(CallerIdSettings.isCallerIdEnabled(activity));

        // Turning it off disables the notifications row and caller id even with Wi-Fi on.
        pickCallerId(activity, "Απενεργοποιημένη");
        assertNotNull(TestSupport.findText(list(activity), "Απενεργοποιημένη"));
        assertFalse(notificationsEnabled(activity));
        assertFalse(CallerIdSettings.isCallerIdEnabled(activity));

        // Turning it on enables the notifications row and keeps caller id on even on mobile.
        pickCallerId(activity, "Ενεργοποιημένη");
        assertNotNull(TestSupport.findText(list(activity), "Ενεργοποιημένη"));
        assertTrue(notificationsEnabled(activity));
        wifi(false);
        assertTrue(CallerIdSettings.isCallerIdEnabled(activity));
    }

    @Test
    public void changesTellTheBackupManagerOfTheDeclaredAgent() throws Exception {
        // The manifest must name BackupAgent as the backup agent.
        assertEquals(BackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        SettingsActivity activity = open(true);
        // Nothing is pending right after opening; picking a mode is what marks the data changed.
        assertFalse(shadowOf(new BackupManager(app)).isDataChanged());
        pickCallerId(activity, "Ενεργοποιημένη");
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        // the agent's helpers cover the files that the settings and the favourites are written to
        RoboGuice.getInjector(activity).getInstance(FavoriteCategories.class)
                .addFavorite(Category.fromJson(new JSONObject().put("categoryId", 101).put("description", "Φαρμακεία")));
        // Reflection reads the helpers inside BackupAgentHelper's dispatcher and collects, as
        // canonical files under getFilesDir(), every file each FileBackupHelper names.
        BackupAgentHelper agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        Set<File> covered = new HashSet<File>();
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(
                ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        for (BackupHelper helper : helpers.values()) {
            if (helper instanceof FileBackupHelper) {
                for (String name : (String[]) ReflectionHelpers.getField(helper, "mFiles")) {
                    covered.add(new File(app.getFilesDir(), name).getCanonicalFile());
                }
            }
        }
        // Both sides are made canonical, so a file name that reaches shared_prefs from the files
        // directory through a relative path still matches.
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").getCanonicalFile();
        for (String name : new String[] { CallerIdSettings.FAVORITES_KEY, app.getPackageName() + "_preferences" }) {
            File written = new File(prefs, name + ".json");
            // Each store, the favourites and the default preferences named after the package, must
            // be written as a .json file and be among the covered files.
            assertTrue(written.exists());
            assertTrue(covered.contains(written));
        }
    }

    @Test
    public void withoutTelephonyCallerIdIsOffAndLocked() {
        // A stored mode of "1" is written first; without telephony the screen must still show the
        // off summary, lock the row and disable notifications.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_GENERAL_CALLER_ID_key), "1").commit();
        SettingsActivity activity = open(false);
        assertNotNull(TestSupport.findText(list(activity), "Απενεργοποιημένη"));
        assertFalse(TestSupport.findText(list(activity), "Αναγνώριση κλήσεων").isEnabled());
        assertFalse(notificationsEnabled(activity));
        assertFalse(CallerIdSettings.isCallerIdNotificationEnabled(activity));
    }

    @Test
    public void clearHistoryEmptiesRecentsOnlyOnYes() {
        // Seven keys of CallerIdSettings, each given a one-element list before the screen opens.
        String[] keys = { CallerIdSettings.LOCATION_RECENT_KEY, CallerIdSettings.YP_RECENT_KEY, CallerIdSettings.WP_RECENT_KEY,
                CallerIdSettings.YP_CATEGORY_RECENT_KEY, CallerIdSettings.QUICK_SEARCH_RECENT_KEY,
                CallerIdSettings.CALLER_ID_ACTIVE_NOTIFICATIONS_KEY, CallerIdSettings.CALLER_ID_RECENTLY_IDENTIFIED_NUMBERS_KEY };
        // Written through the same named store, opened with PreferenceManager.wrap in
        // MODE_PRIVATE.
        SharedPreferences prefs = PreferenceManager.wrap(app, CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.putJSONArray(key, new JSONArray().put("x"));
        }
        editor.commit();
        SettingsActivity activity = open(true);

        answerClearHistory(activity, DialogInterface.BUTTON_NEGATIVE);
        for (String key : keys) {
            // No keeps each list at length 1; getJSONArray has a null default, so length() here
            // also proves each key still holds a list.
            assertEquals(key, 1, prefs.getJSONArray(key, null).length());
        }
        answerClearHistory(activity, DialogInterface.BUTTON_POSITIVE);
        for (String key : keys) {
            // Yes empties all seven lists to length 0 while the keys remain.
            assertEquals(key, 0, prefs.getJSONArray(key, null).length());
        }
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        SettingsActivity activity = open(true);
        // The version row shows 1.0.
        assertNotNull(TestSupport.findText(list(activity), "1.0"));
        String[][] items = { { "Όροι χρήσης", "/terms" }, { "Πολιτική απορρήτου", "/privacy" },
                { "Άδειες λογισμικού ανοιχτού κώδικα", "/licenses" } };
        for (String[] item : items) {
            tap(list(activity), item[0]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // Each about row starts an ACTION_VIEW whose data is the address the test expects
            // followed by the row's path.
            assertEquals("http://localhost:18888" + item[1], started.getDataString());
        }
    }
}
