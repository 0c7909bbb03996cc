/*
 * Drives the yellow-pages screens end to end under Robolectric against the backend TestSupport
 * starts: the catalog, whose search box lists categories; the results screen, with a list and a
 * map fragment; the details pager; and the full-screen photo viewer. Screens never start each
 * other here. Each next screen is built from the intent captured from the previous activity's
 * shadow, so every hop can be checked. Most tests begin with catalogInAthens, so every search
 * carries the reverse-geocoded fix. The helpers chain: type fills the box and waits for a row, tap
 * clicks it, and results builds the started screen and waits for its rows.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.Review;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.model.YPQuery;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.services.YellowPagesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;

/** Yellow pages: the catalog, its results with their map, and a business's details. */
@RunWith(RobolectricTestRunner.class)
public class YPCatalogActivityTest {

    /** The catalog, its location spinner given a fix in Athens centre. */
    private static ActivityController<YPCatalogActivity> catalogInAthens() {
        TestSupport.startBackend();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before setup so the activity finds it usable when created; the
        // fix is simulated only afterwards, once the controller exists.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<YPCatalogActivity> controller = Robolectric.buildActivity(YPCatalogActivity.class).setup();
        TestSupport.simulateFixInAthens(manager);
        final View spinner = controller.get().findViewById(R.id.spinner);
        // Waiting on the spinner's address text rather than on the fix means the address lookup
        // has finished before any test types a search.
        TestSupport.waitFor(() -> TestSupport.findText(spinner, "Ερμού 10, Αθηναίων, Αττικής") != null);
        return controller;
    }

    /**
     * Suggestions arrive asynchronously, so after setting the text this polls until a row with the
     * expected text shows. Returning the list lets the call nest inside tap, and an empty text
     * with an expected row checks what an empty box lists.
     */
    private static ListView type(YPCatalogActivity catalog, String text, String row) {
        ((EditText) catalog.findViewById(R.id.search_view_ex_text)).setText(text);
        TestSupport.waitFor(() -> TestSupport.findText(catalog.getListView(), row) != null);
        return catalog.getListView();
    }

    private static void tap(ListView list, String text) {
        // Idling the main looper first lays out pending rows, so getChildCount reflects the
        // adapter's current contents.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.findText(list.getChildAt(i), text) != null) {
                // Child index i counts from the first visible row, so the adapter position is
                // getFirstVisiblePosition() + i. For example, with row 3 first visible and the
                // match at child 1, position 4 is clicked.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        // Only laid-out children are searched, so a row scrolled out of view fails the same way as
        // one that does not exist.
        throw new AssertionError("no row " + text);
    }

    /**
     * The awaited count is the adapter's, which includes a loading row while more pages remain, so
     * callers pass the number of items, not of businesses.
     */
    private static YPItemListActivity results(Intent intent, final int rows) {
        final YPItemListActivity results = Robolectric.buildActivity(YPItemListActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> list(results).getAdapter().getCount() == rows);
        return results;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Scrolls down, the loading row fetching more, until the last of the rows shows. */
    private static void scrollToEnd(final ListView list, final int rows) {
        // Each poll scrolls by one list height, and reaching the loading row fetches the next
        // page. The wait ends only when the count equals rows and position rows - 1 is visible.
        // For reviews starting at 11 items, it stops at 13 with position 12 on screen.
        TestSupport.waitFor(() -> {
            list.scrollListBy(list.getHeight());
            return list.getAdapter().getCount() == rows && list.getLastVisiblePosition() == rows - 1;
        });
    }

    /**
     * Finds the add action by its content description anywhere in the decor view; found.get(0)
     * throws IndexOutOfBoundsException when no such action is shown.
     */
    private static View actionItem(Activity activity) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.action_add),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * Returns the resource id the star's drawable was created from, so tests compare against
     * R.drawable ids rather than bitmaps.
     */
    private static int star(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String entryId(Intent intent) {
        return ((YPEntry) intent.getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY)).getEntryId();
    }

    @Test
    public void categoryFoundByItsFirstLettersShowsItsBusinessesNearbyAndOneWithReviewsAndPhotos() throws Exception {
        YPCatalogActivity catalog = catalogInAthens().get();
        tap(type(catalog, "Εστ", "Εστιατόρια"), "Εστιατόρια");
        YPItemListActivity results = results(shadowOf(catalog).getNextStartedActivity(), 2);
        // only the 2 restaurants within range
        assertTrue(TestSupport.texts(list(results)).containsAll(Arrays.asList("Καφέ Εστιατόριο Σύνταγμα", "Ταβέρνα Η Πλάκα",
                "Εστιατόρια", "473 μ.")));
        // The second row's fifth star uses the "on" drawable, so that business's rating fills all
        // five stars.
        assertEquals(R.drawable.ic_rate_star_market_on, star(list(results).getChildAt(1), R.id.star05));

        List<Marker> markers = results.getFragment(YPMapFragment.class).getMap().getMarkers();
        assertEquals(2, markers.size());
        // Map markers are matched to pager pages by tag; clicking the page tagged with the second
        // marker opens that business's details.
        results.findViewById(R.id.pager).findViewWithTag(markers.get(1)).performClick();
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals("yp017", entryId(open));

        YPItemDetailsActivity details = Robolectric.buildActivity(YPItemDetailsActivity.class, open).setup().get();
        final ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        // Idling lets the pager lay out its pages before their texts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.texts(pager).containsAll(Arrays.asList("Ταβέρνα Η Πλάκα", "Εστιατόρια", "Αδριανού 84, 10556\nΠλάκα",
                "2103225555\n6977225555", "info@taverna-plaka.gr", "http://www.taverna-plaka.gr",
                "Ωράριο λειτουργίας: Καθημερινά 12:00-01:00")));
        // The logo loads asynchronously, so the test waits for its drawable before going on.
        TestSupport.waitFor(() -> ((ImageView) pager.findViewById(R.id.logo)).getDrawable() != null);
        assertEquals(R.drawable.ic_rate_star_market_on, star(pager, R.id.star05));
        assertEquals(View.GONE, pager.findViewById(R.id.faxSection).getVisibility());
        // Index 1 of the fragment list is taken to be the item map fragment, so the assertion
        // depends on the order in which fragments are added.
        YPItemMapFragment map = (YPItemMapFragment) details.getSupportFragmentManager().getFragments().get(1);
        assertEquals("Ταβέρνα Η Πλάκα", map.getMap().getMarkers().get(0).getTitle());

        MenuBuilder menu = new MenuBuilder(details);
        details.onCreateOptionsMenu(menu);
        // Robolectric's package manager knows no handlers by default, so an activity is registered
        // for geo view intents and one for contact inserts, letting both menu actions start
        // something. Each component name is built from its filter's action so the two stay
        // distinct.
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("geo");
        IntentFilter contacts = new IntentFilter(ContactsContract.Intents.Insert.ACTION, "vnd.android.cursor.dir/contact");
        for (IntentFilter filter : new IntentFilter[] {maps, contacts}) {
            ComponentName app = new ComponentName("a.b", "a.b." + filter.getAction(0));
            // Implicit intents given to startActivity carry CATEGORY_DEFAULT, and a filter matches
            // them only if it declares that category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(details.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(details.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        assertTrue(details.onOptionsItemSelected(menu.findItem(R.id.action_open_maps)));
        // The map intent's geo URI holds the coordinates with six decimals, then the query.
        assertTrue(shadowOf(details).getNextStartedActivity().getDataString().startsWith("geo:37.975500,23.729400?q="));
        assertTrue(details.onOptionsItemSelected(menu.findItem(R.id.action_add_contact)));
        Intent contact = shadowOf(details).getNextStartedActivity();
        assertEquals("Ταβέρνα Η Πλάκα", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The second of the entry's two numbers goes in as the contact's secondary phone.
        assertEquals("6977225555", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

        // Page 2 is the reviews. The first load gives 11 items; scrolling loads the rest up to 13,
        // after which index 10 is read as a review.
        pager.setCurrentItem(2);
        final ListView reviews = list(details);
        TestSupport.waitFor(() -> reviews.getAdapter().getCount() == 11);
        scrollToEnd(reviews, 13);
        assertEquals("Παναγιώτης Ζ.", ((Review) reviews.getAdapter().getItem(10)).getUsername());
        assertNotNull(TestSupport.findText(reviews, "Δροσιά και καλή μουσική."));

        // Page 3 is the photo grid with three thumbnails. Clicking the second at position 1 must
        // open the full-screen viewer at that same index.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) details.findViewById(R.id.gridView);
        assertEquals(3, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent full = shadowOf(details).getNextStartedActivity();
        final ViewPager photos = (ViewPager) Robolectric.buildActivity(ImageFullScreenActivity.class, full).setup().get()
                .findViewById(R.id.pager);
        assertEquals(1, photos.getCurrentItem());
        // Both conditions are awaited, since the loading indicator may hide before the image
        // drawable is set, or the other way round.
        TestSupport.waitFor(() -> photos.findViewById(R.id.loading).getVisibility() == View.GONE
                && ((ImageView) photos.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void keyboardSearchFindsABusinessByAWordOfItsName() {
        YPCatalogActivity catalog = catalogInAthens().get();
        EditText box = (EditText) catalog.findViewById(R.id.search_view_ex_text);
        box.setText("Πλάκα");
        // The keyboard search action starts the results screen directly, with the free-text flag
        // set, so the entered word is matched against business names instead of a category.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(YPItemListActivity.EXTRA_FREE_TEXT, false));
        YPItemListActivity results = results(intent, 2);
        assertTrue(TestSupport.texts(list(results)).containsAll(Arrays.asList("Ταβέρνα Η Πλάκα", "Φαρμακείο Πλάκας")));
        tap(list(results), "Ταβέρνα Η Πλάκα");
        assertEquals("yp017", entryId(shadowOf(results).getNextStartedActivity()));

        ConnectivityManager connectivity = (ConnectivityManager) catalog.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. A fresh results screen from the
        // same intent then shows its empty view and the network toast instead of rows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        results = Robolectric.buildActivity(YPItemListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, results.findViewById(android.R.id.empty).getVisibility());
        assertEquals(catalog.getString(R.string.network_unavailable), TestSupport.latestToast());
    }

    @Test
    public void withoutAResultLimitTheBusinessesAreListed() throws Exception {
        YPCatalogActivity catalog = catalogInAthens().get();
        // The limit is lifted on the config the injector hands out, the same instance the catalog
        // uses; the search still returns the 2 restaurants.
        TestSupport.withoutResultLimit(RoboGuice.getInjector(catalog).getInstance(AppConfig.class).getYellowPagesConfig());
        tap(type(catalog, "Εστ", "Εστιατόρια"), "Εστιατόρια");
        results(shadowOf(catalog).getNextStartedActivity(), 2);
    }

    @Test
    public void openedCategoryIsKeptAmongRecentOnesAndLongPressAddsItToFavourites() {
        ActivityController<YPCatalogActivity> first = catalogInAthens();
        tap(type(first.get(), "Φαρ", "Φαρμακεία"), "Φαρμακεία");
        assertNotNull(shadowOf(first.get()).getNextStartedActivity());
        // The first catalog is paused before a second one is built, so only one catalog is in the
        // resumed state.
        first.pause();

        LocationManager manager = (LocationManager) first.get().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the second catalog gets no location, so opening a category must
        // be refused.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        YPCatalogActivity catalog = Robolectric.buildActivity(YPCatalogActivity.class).setup().get();
        ListView list = catalog.getListView();
        // Typing a prefix first makes the later empty text a change the box reacts to, instead of
        // the state it started in.
        type(catalog, "Ταξ", "Ταξί");
        // an empty box shows the recent categories
        type(catalog, "", "Φαρμακεία");
        // without a location nothing opens
        tap(list, "Φαρμακεία");
        assertEquals(catalog.getString(R.string.location_toast_unavalaible), TestSupport.latestToast());
        assertNull(shadowOf(catalog).getNextStartedActivity());

        // Long-pressing the first row selects it and enables the add action, which is read from
        // the decor view after the looper idles.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actionItem(catalog).isEnabled());
        actionItem(catalog).performClick();
        assertEquals("Η κατηγορία «Φαρμακεία» προστέθηκε στα αγαπημένα", TestSupport.latestToast());
        Category favourite = RoboGuice.getInjector(catalog).getInstance(FavoriteCategories.class).getCategories().get(0);
        // The favourite is stored with category id 101 and with isUseCategoryId false.
        assertEquals(101, favourite.getCategoryId());
        assertFalse(favourite.isUseCategoryId());
        // a favourite can't be added twice
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(actionItem(catalog).isEnabled());
    }

    @Test
    public void firstChangeAfterTheScreenIsRecreatedSearchesAgain() {
        ActivityController<YPCatalogActivity> controller = catalogInAthens();
        type(controller.get(), "Κομμ", "Κομμωτήρια");
        // After recreation the restored list still shows the last results; the next typed text
        // must then trigger a fresh search instead of being ignored.
        controller.recreate();
        assertNotNull(TestSupport.findText(controller.get().getListView(), "Κομμωτήρια"));
        type(controller.get(), "Φαρ", "Φαρμακεία");
    }

    @Test
    public void resultsLoadMorePagesAfterAFirstPageThatCameWithTheIntent() throws Exception {
        YPCatalogActivity catalog = catalogInAthens().get();
        tap(type(catalog, "Φαρ", "Φαρμακεία"), "Φαρμακεία");
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        LocationInfo location = intent.getParcelableExtra(YPItemListActivity.EXTRA_LOCATION);
        // The first page is built by hand: a query with the same arguments as the service call and
        // seed 7, filled with the entries and total the service returns. The results screen thus
        // starts from exactly these entries and must fetch only the pages after them.
        YPQuery first = new YPQuery(location, new ArrayList<Category>(), "Φαρμακεία", false, 0, 10, null);
        first.setSeed(7);
        Pair<List<YPEntry>, Long> page = RoboGuice.getInjector(catalog).getInstance(YellowPagesService.class).searchListings(
                location, null, "Φαρμακεία", false, 0, 10, null, 7);
        first.getEntries().addAll(page.first);
        first.setTotalCount(page.second);

        // 12 pharmacies around: the page of 10, the loading row, then the last 2
        ActivityController<YPItemListActivity> screen = Robolectric.buildActivity(YPItemListActivity.class,
                intent.putExtra(YPItemListActivity.EXTRA_FIRST_PAGE, first)).setup();
        YPItemListActivity results = screen.get();
        TestSupport.waitFor(() -> list(results).getAdapter().getCount() == 11);
        ListView list = list(results);
        // The tenth item is the prefetched entry, so the page from the intent is shown as it was
        // given.
        assertEquals(page.first.get(9), list.getAdapter().getItem(9));
        scrollToEnd(list, 12);
        assertNotNull(TestSupport.findText(list, "Φαρμακείο Κυψέλης"));
        GoogleMap map = results.getFragment(YPMapFragment.class).getMap();
        // Every loaded business, the last 2 included, gets a marker on the map.
        assertEquals(12, map.getMarkers().size());

        // leaving and coming back keeps the view the user panned to, and one marker a business
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.0, 23.75), 16));
        CameraPosition panned = map.getCameraPosition();
        // A pause and resume must neither move the camera back nor add a second marker for a
        // business.
        screen.pause().resume();
        assertEquals(panned, map.getCameraPosition());
        assertEquals(12, map.getMarkers().size());
    }
}
