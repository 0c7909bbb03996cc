/*
 * Drives CallerIdActivity against a call log served by a test content provider and the back-end.
 * It checks the spinner's filters, the caller-id menu action with its toasts, and that a free text
 * search hit turns an unknown call into an identified one on refresh. Each check waits for the
 * progress view to hide before reading the window's texts.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallerIdActivityTest {

    /** The phone's call log as the test fills it: one call a minute, newest first. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static, so the test sets it before the activity queries; entry i gets id i + 1 and a
         * date i + 1 minutes ago, so entry 0 is the newest.
         */
        static String[] numbers = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort order are ignored; every query gets these
            // three columns.
            MatrixCursor cursor = new MatrixCursor(new String[] {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE});
            for (int i = 0; i < numbers.length; i++) {
                cursor.addRow(new Object[] {i + 1, numbers[i], System.currentTimeMillis() - 60000L * (i + 1)});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private CallerIdActivity activity;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Registered under the call log authority, so resolver queries for call log URIs reach the
        // provider above.
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
    }

    private CallerIdActivity open(String... numbers) {
        // Set before the activity is built, so any query it makes sees these numbers.
        CallLogProvider.numbers = numbers;
        activity = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Picks a filter in the spinner and waits for its list. */
    private List<String> filter(int position) {
        ((SpinnerEx) activity.findViewById(R.id.spinner)).setSelection(position);
        return shown();
    }

    private List<String> shown() {
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // Texts of the whole window, starting with the spinner's; the tests read index 0 as the
        // current filter.
        return TestSupport.texts(activity.findViewById(R.id.spinner).getRootView());
    }

    private Intent tapRow(int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Idling first lets the list lay out the rows that getChildAt returns; the position is
        // passed as both position and id.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void filtersTheCallLogAndIdentifiesItsNumbers() {
        open("2103611001", "2109999999", "2103221000");
        // Before a filter is picked, the list shows its empty message.
        assertTrue(shown().contains("Δεν υπάρχουν κλήσεις"));
        List<String> all = filter(0);
        assertTrue(all.containsAll(Arrays.asList("+30 21 0361 1001", "+30 21 0999 9999", "+30 21 0322 1000")));
        // With nothing identified yet, filter 2 lists the same rows as filter 0 once the spinner
        // text at index 0 is dropped.
        assertEquals(all.subList(1, all.size()), filter(2).subList(1, all.size()));

        shadowOf(activity).clickMenuItem(R.id.action_caller_id);
        List<String> identified = shown();
        // Two of the three numbers are identified; the unknown one drops out of the identified
        // list.
        assertEquals("Αναγνωρίστηκαν 2 κλήσεις", TestSupport.latestToast());
        assertEquals("Αναγνωρισμένες", identified.get(0));
        assertTrue(identified.containsAll(Arrays.asList("Παπαδόπουλος Γιώργος", "+30 21 0361 1001", "Φαρμακείο Αλεξίου")));
        assertFalse(identified.contains("+30 21 0999 9999"));
        // Row 1 of the identified list opens the details screen.
        assertEquals(YPItemDetailsActivity.class.getName(), tapRow(1).getComponent().getClassName());

        // Only the unknown number is left, and the stand-in cannot identify it.
        List<String> unidentified = filter(2);
        assertTrue(unidentified.contains("+30 21 0999 9999") && !unidentified.contains("Φαρμακείο Αλεξίου"));
        shadowOf(activity).clickMenuItem(R.id.action_caller_id);
        // A second run finds nothing new: the same rows, and the none-identified toast.
        assertEquals(unidentified, shown());
        assertEquals("Δεν αναγνωρίστηκε καμία κλήση", TestSupport.latestToast());
    }

    @Test
    public void aFreeTextHitIdentifiesAnUnidentifiedCall() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.9755);
        fix.setLongitude(23.7348);
        fix.setTime(System.currentTimeMillis() - 1000);
        // A fix one second old and an enabled provider give the activity a last known location.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        open("2103611001", "2109999999");
        filter(0);
        Intent search = tapRow(0);
        // An unidentified row starts a free text search carrying the raw number.
        assertEquals("2103611001", search.getStringExtra(QuickSearchFreeTextActivity.freeTextExtra));
        final QuickSearchFreeTextActivity results = Robolectric.buildActivity(QuickSearchFreeTextActivity.class, search).setup().get();
        // The search screen is built from the captured intent and must list the matching name
        // before the caller-id screen is refreshed.
        TestSupport.waitFor(() -> TestSupport.findText(results.getListView(), "Παπαδόπουλος Γιώργος") != null);
        results.finish();

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        List<String> all = shown();
        // After the refresh, the call shows the name and then the formatted number, right after
        // the spinner text.
        assertEquals(Arrays.asList("Παπαδόπουλος Γιώργος", "+30 21 0361 1001"), all.subList(1, 3));
        assertTrue(filter(1).contains("Παπαδόπουλος Γιώργος"));
    }
}
