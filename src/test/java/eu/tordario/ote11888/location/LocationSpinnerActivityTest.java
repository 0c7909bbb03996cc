/*
 * Exercises the location spinner on the WP catalog screen against the backend started before each
 * test. The tests cover the "my location" entry filled by reverse-geocoding a simulated fix, the
 * unknown state when no provider is on, and the dialog for searching another place. Selecting
 * spinner position 1 opens that dialog, and its picks are kept as recent places. Each test sets
 * the shared activity field before the helpers read it.
 */
package eu.tordario.ote11888.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.activities.WPCatalogActivity;
import eu.tordario.ote11888.search.LocationDialog;
import eu.tordario.ote11888.widget.SpinnerEx;


import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationSpinnerActivityTest {

    private WPCatalogActivity activity;

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void myLocationIsTheFixReverseGeocoded() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activity = Robolectric.buildActivity(WPCatalogActivity.class).setup().get();
        // Right after setup, with the provider on but no fix yet, the location's type is 2.
        assertEquals(2, activity.getLocation().getType());

        TestSupport.simulateFixInAthens(locationManager);
        waitForSpinnerText("Ερμού 10, Αθηναίων, Αττικής");
        // The longitude comes from the simulated fix within 1e-6, and isUseXY is set, so the
        // coordinates are used and not only the address.
        assertEquals(23.7348, activity.getLocation().getLocation().getLongitude(), 1e-6);
        assertTrue(activity.getLocation().isUseXY());
    }

    @Test
    public void withoutAProviderMyLocationIsUnavailable() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.buildActivity(WPCatalogActivity.class).setup().get();
        // Settling lets pending work finish, so the unknown state is checked only after the
        // activity has given up on finding a provider.
        TestSupport.settle();
        assertEquals(-1, activity.getLocation().getType());
        assertNotNull(TestSupport.findText(activity.findViewById(R.id.spinner),
                activity.getString(R.string.location_unknown_location)));
    }

    @Test
    public void anotherPlaceIsPickedInTheDialogAndKeptAmongRecentPlaces() {
        activity = Robolectric.buildActivity(WPCatalogActivity.class).setup().get();
        LocationDialog dialog = openDialog();
        type(dialog, "Ερμού αθηνα");
        final ListView list = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        // The query is expected to match exactly one place; clicking it must make it the chosen
        // location.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForSpinnerText("Ερμού 10, Αθηναίων, Αττικής");
        assertEquals("Αθηναίων", activity.getLocation().getAddress().getMunicipality());

        // an empty box shows the recent places
        dialog = openDialog();
        ListView recent = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        // The one recent entry is the place picked just above.
        assertEquals(1, recent.getAdapter().getCount());

        // a search that finds nothing says so, and cancelling keeps the chosen place
        type(dialog, "Ζζζζζζ");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.getString(R.string.location_dialog_no_results).equals(TestSupport.latestToast()));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // Cancelling leaves the spinner at position 1, and the chosen place stays the earlier
        // pick.
        assertEquals(1, ((SpinnerEx) activity.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("Αθηναίων", activity.getLocation().getAddress().getMunicipality());
    }

    /**
     * Selecting position 1 opens the dialog, and settling lets its fragment be added. Only an
     * added LocationDialog is returned, so a dialog dismissed earlier and still listed is skipped.
     */
    private LocationDialog openDialog() {
        ((SpinnerEx) activity.findViewById(R.id.spinner)).setSelection(1);
        TestSupport.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationDialog && fragment.isAdded()) {
                return (LocationDialog) fragment;
            }
        }
        throw new AssertionError("no location dialog");
    }

    private void type(LocationDialog dialog, String text) {
        // The assertion fails with a clear message if the dialog's layout lacks the search field,
        // instead of throwing a NullPointerException on setText.
        EditText field = (EditText) dialog.getDialog().findViewById(R.id.search_view_ex_text);
        assertNotNull(field);
        field.setText(text);
    }

    private void waitForSpinnerText(final String text) {
        TestSupport.waitFor(() -> TestSupport.findText(activity.findViewById(R.id.spinner), text) != null);
    }
}
