/*
 * Drives NearActivity under Robolectric against the backend started through TestSupport, checking
 * the categories listed around a location and what taps on them do. Each test turns providers on
 * or off on the shadow LocationManager before building the activity, and only then gives or
 * withholds a fix, so the activity is already running when the fix arrives. The first test follows
 * a fix to the listed categories, a tap to YPItemListActivity with the recent query it records,
 * and a long press to a favourite. The second checks the toasts given without a location and the
 * fallback of picking another place through LocationDialog.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.Shortcut;
import eu.tordario.ote11888.search.LocationDialog;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.Arrays;

import org.holoeverywhere.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class NearActivityTest {

    /**
     * Shadowed system service shared by both tests; it is fetched in setup so each test changes
     * providers on the same instance the activity reads.
     */
    private LocationManager locationManager;

    @Before
    public void startBackend() {
        TestSupport.startBackend();
        locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void categoriesNearMyLocationWithTheirCountsOpenAndBecomeFavourites() {
        // The provider is on before the activity is built, so the activity waits for a fix; in the
        // second test both providers are off and the list stays hidden instead.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final NearActivity activity = Robolectric.buildActivity(NearActivity.class).setup().get();
        // The fix is simulated only after setup(), and the list fills later, hence the wait on the
        // next line.
        TestSupport.simulateFixInAthens(locationManager);
        final ListView list = activity.getListView();
        // Both conditions are needed: the list becomes visible once a location is known, and gets
        // children only once the category rows are laid out.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        // Eight categories: the first two are checked through their row texts, the other six
        // through the adapter's items.
        assertEquals(8, list.getAdapter().getCount());
        // Each row gives four texts in this order: name, result count, a separator and the
        // distance.
        assertEquals(Arrays.asList("Φαρμακεία", "12 αποτελέσματα", " · ", "208 μ."),
                TestSupport.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Εστιατόρια", "2 αποτελέσματα", " · ", "167 μ."),
                TestSupport.texts(list.getChildAt(1)));
        // Rows 2 to 7 are read from the adapter, not the views, so they are checked even if not
        // laid out; each is appended as id:count and a space, which is why the expected string
        // ends in a space.
        StringBuilder counts = new StringBuilder();
        for (int i = 2; i < 8; i++) {
            Category category = (Category) list.getAdapter().getItem(i);
            counts.append(category.getCategoryId()).append(':').append(category.getCount()).append(' ');
        }
        assertEquals("103:1 104:2 105:1 106:1 107:1 108:1 ", counts.toString());

        // Tapping the first row, category 101, opens the business list for it at the current
        // location.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(YPItemListActivity.class.getName(), opened.getComponent().getClassName());
        Category category = opened.getParcelableExtra(YPItemListActivity.EXTRA_CATEGORY);
        assertEquals(101, category.getCategoryId());
        LocationInfo location = opened.getParcelableExtra(YPItemListActivity.EXTRA_LOCATION);
        assertEquals(23.7348, location.getLocation().getLongitude(), 1e-6);
        YellowPagesService service = RoboGuice.getInjector(activity).getInstance(YellowPagesService.class);
        // The tap also records exactly one recent query, equal to a Shortcut of that category and
        // location with a null last field.
        assertEquals(Arrays.asList(new Shortcut(category, location, null)), service.getRecentQueries());

        // a long press offers to add the category to favourites
        list.performItemLongClick(list.getChildAt(1), 1, 1);
        // The long press shows its action asynchronously; idling the main looper lets it appear
        // before views are searched by content description.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> add = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(add, activity.getString(R.string.action_add),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, add.size());
        add.get(0).performClick();
        FavoriteCategories favourites = RoboGuice.getInjector(activity).getInstance(FavoriteCategories.class);
        // The second row is category 102, so it must be the first favourite, stored to match by
        // category id, and the toast must name it.
        assertEquals(102, favourites.getCategories().get(0).getCategoryId());
        assertTrue(favourites.getCategories().get(0).isUseCategoryId());
        assertEquals(activity.getString(R.string.favorites_action_mode_add_toast, "Εστιατόρια"), TestSupport.latestToast());
    }

    @Test
    public void withoutMyLocationATapSaysWhyAndAnotherPlaceIsListed() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NearActivity activity = Robolectric.buildActivity(NearActivity.class).setup().get();
        // No rows exist before a location is known, so a null view is passed; the provider is on
        // but no fix came, so the refreshing toast is expected.
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.location_toast_refreshing), TestSupport.latestToast());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A second activity is built with both providers off; settle() lets it finish starting,
        // then the list stays hidden and a tap gives the unavailable toast and starts nothing.
        activity = Robolectric.buildActivity(NearActivity.class).setup().get();
        TestSupport.settle();
        final ListView list = activity.getListView();
        assertFalse(list.isShown());
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.location_toast_unavalaible), TestSupport.latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((SpinnerEx) activity.findViewById(R.id.spinner)).setSelection(1);
        TestSupport.settle();
        LocationDialog dialog = null;
        // Selecting the spinner's second entry opened a LocationDialog; this loop keeps the last
        // such fragment in the fragment manager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationDialog) {
                dialog = (LocationDialog) fragment;
            }
        }
        ((EditText) dialog.getDialog().findViewById(R.id.search_view_ex_text)).setText("Ερμού αθηνα");
        final android.widget.ListView places = (android.widget.ListView) dialog.getDialog()
                .findViewById(android.R.id.list);
        // Typing a street and town makes the dialog search places; the wait holds until exactly
        // one place is offered.
        TestSupport.waitFor(() -> places.getAdapter().getCount() == 1);
        places.performItemClick(places.getChildAt(0), 0, 0);
        // Picking that place supplies the location, so the hidden list is shown and filled with
        // eight categories.
        TestSupport.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        assertEquals(8, list.getAdapter().getCount());
    }
}
