/*
 * Walks through UsefulActivity under Robolectric: its four category rows and an icon, the
 * refreshing toast while no location is known, the list opened at the simulated Athens fix, and
 * adding a category to the favourites just once. longPress() long-presses a row, idles the main
 * looper and returns the single add action found by content description.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.services.FavoriteCategories;

import java.util.ArrayList;
import java.util.Arrays;

import org.holoeverywhere.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class UsefulActivityTest {

    @Test
    public void usefulCategoryOpensNearMyLocationAndAnotherBecomesAFavourite() {
        TestSupport.startBackend();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is on but no fix is given yet, so the first tap below gets the refreshing
        // toast.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final UsefulActivity activity = Robolectric.buildActivity(UsefulActivity.class).setup().get();
        final ListView list = activity.getListView();
        // Idles so the rows are laid out before their texts and icons are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Φαρμακεία", "Νοσοκομεία", "Αστυνομικά τμήματα", "Ταξί"),
                TestSupport.texts(list));
        // The fourth row's image must be shown and have a drawable.
        ImageView icon = (ImageView) list.getChildAt(3).findViewById(R.id.image);
        assertTrue(icon.isShown());
        assertNotNull(icon.getDrawable());

        // while my location is being found a tap says so and opens nothing
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(activity.getString(R.string.location_toast_refreshing), TestSupport.latestToast());

        TestSupport.simulateFixInAthens(locationManager);
        // The address in the spinner shows the fix has become the location; only then does a tap
        // open a list.
        TestSupport.waitFor(() -> TestSupport.findText(activity.findViewById(R.id.spinner), "Ερμού 10, Αθηναίων, Αττικής") != null);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(YPItemListActivity.class.getName(), opened.getComponent().getClassName());
        // Row 1 opens category 106 at the fix's latitude.
        assertEquals(106, ((Category) opened.getParcelableExtra(YPItemListActivity.EXTRA_CATEGORY)).getCategoryId());
        LocationInfo location = opened.getParcelableExtra(YPItemListActivity.EXTRA_LOCATION);
        assertEquals(37.9755, location.getLocation().getLatitude(), 1e-6);

        FavoriteCategories favourites = RoboGuice.getInjector(activity).getInstance(FavoriteCategories.class);
        View add = longPress(activity, list, 2);
        // The add action is enabled for a category not yet among the favourites.
        assertTrue(add.isEnabled());
        add.performClick();
        assertEquals(1, favourites.getCategories().size());
        assertEquals("Αστυνομικά τμήματα", favourites.getCategories().get(0).getDescription());

        // a category already among the favourites cannot be added again
        assertFalse(longPress(activity, list, 2).isEnabled());
    }

    private View longPress(UsefulActivity activity, ListView list, int position) {
        // The position is passed as the id too.
        list.performItemLongClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.action_add),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one add view must be found, otherwise the action did not show or showed twice.
        assertEquals(1, found.size());
        return found.get(0);
    }
}
