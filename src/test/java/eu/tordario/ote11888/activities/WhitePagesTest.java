/*
 * Tests the white pages flow: WPCatalogActivity searches names near a location, WPItemListActivity
 * lists and pages the results, and WPItemDetailsActivity shows one entry with a map and a menu.
 * Before each test the backend is started and the network provider turned on; catalogInAthens()
 * then builds the catalog, simulates the fix and waits for its address, since a search before that
 * only gives a toast. Screens are chained by hand: helpers return the intent a screen started and
 * the test builds the next activity from it. register() adds activities to the shadow
 * PackageManager so the menu actions find an app.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.maps.model.Marker;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.AppConfig;

import org.holoeverywhere.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class WhitePagesTest {

    private LocationManager locationManager;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // On for every test, so the catalog waits for a fix instead of finding location off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The catalog once the host's fix in Athens centre has become "my location". */
    private WPCatalogActivity catalogInAthens() {
        final WPCatalogActivity catalog = Robolectric.buildActivity(WPCatalogActivity.class).setup().get();
        TestSupport.simulateFixInAthens(locationManager);
        // The address in the spinner is the sign that the fix has been taken as the location.
        TestSupport.waitFor(() -> TestSupport.findText(catalog.findViewById(R.id.spinner), "Ερμού 10, Αθηναίων, Αττικής") != null);
        return catalog;
    }

    /** Types a name and presses the keyboard's search action; the screen it opens, or null. */
    private static Intent search(WPCatalogActivity catalog, String name) {
        EditText field = (EditText) catalog.findViewById(R.id.search_view_ex_text);
        field.setText(name);
        // Fires the keyboard's search action on the field; a null return means no screen was
        // started.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(catalog).getNextStartedActivity();
    }

    /** Taps the row that shows the text and opens the details screen it starts. */
    private static WPItemDetailsActivity tap(WPItemListActivity results, ListView list, String text) {
        View row = TestSupport.findText(list, text);
        // The adapter position comes from the view, since the row may be anywhere in the list.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent details = shadowOf(results).getNextStartedActivity();
        WPItemDetailsActivity entry = Robolectric.buildActivity(WPItemDetailsActivity.class, details).setup().get();
        // Idles so the details screen's pager and fragments are in place before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    @Test
    public void searchPagesThroughNamesakesAndOpensOneWithItsMarker() {
        WPCatalogActivity catalog = catalogInAthens();
        Intent open = search(catalog, "Παπαδόπουλος");
        assertEquals(WPItemListActivity.class.getName(), open.getComponent().getClassName());

        WPItemListActivity results = Robolectric.buildActivity(WPItemListActivity.class, open).setup().get();
        final ListView list = (ListView) results.findViewById(android.R.id.list);
        // a page of 10 people and the "load more" row
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11 && TestSupport.findText(list, "Παπαδόπουλος Μαρία") != null);

        // bringing the "load more" row into view loads the second page: all 13 nearby, no more row
        list.setSelection(9);
        // setSelection(9) brings the load-more row at position 10 into view, which fetches the
        // second page; the count becomes 13 with the row gone.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);
        TestSupport.settle();
        // After settle() the count is still 13, so no further load follows.
        assertEquals(13, list.getAdapter().getCount());
        list.setSelection(12);
        // Scrolling to the last row lays out the person searched for next.
        shadowOf(Looper.getMainLooper()).idle();

        WPItemDetailsActivity entry = tap(results, list, "Παπαδόπουλος Παναγιώτης");
        View page = entry.findViewById(R.id.pager);
        assertNotNull(TestSupport.findText(page, "Παπαδόπουλος Παναγιώτης"));
        // The address joins street and postcode, then the area on a new line.
        assertNotNull(TestSupport.findText(page, "Φωκίωνος Νέγρη 8, 11361\nΚυψέλη"));
        assertNotNull(TestSupport.findText(page, "2108211010"));
        WPMapFragment map = null;
        for (Fragment fragment : entry.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WPMapFragment) {
                map = (WPMapFragment) fragment;
            }
        }
        // The last WPMapFragment of the details screen must hold one marker at the entry's
        // coordinates, titled with its name.
        assertEquals(1, map.getMap().getMarkers().size());
        Marker marker = map.getMap().getMarkers().get(0);
        assertEquals(37.9995, marker.getPosition().latitude, 1e-6);
        assertEquals(23.7379, marker.getPosition().longitude, 1e-6);
        assertEquals("Παπαδόπουλος Παναγιώτης", marker.getTitle());
    }

    @Test
    public void withoutAResultLimitThePageIsListed() throws Exception {
        WPCatalogActivity catalog = catalogInAthens();
        // The result limit is removed from the white pages config before searching; the list still
        // shows 10 people plus the load-more row.
        TestSupport.withoutResultLimit(RoboGuice.getInjector(catalog).getInstance(AppConfig.class).getWhitePagesConfig());
        WPItemListActivity results = Robolectric.buildActivity(WPItemListActivity.class, search(catalog, "Παπαδόπουλος")).setup().get();
        final ListView list = (ListView) results.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void shortQueriesNoLocationNoNetworkAndNoMatch() {
        WPCatalogActivity waiting = Robolectric.buildActivity(WPCatalogActivity.class).setup().get();
        // Built without a fix, so the search starts nothing and toasts that the location is being
        // found.
        assertNull(search(waiting, "Παπαδόπουλος"));
        assertEquals(waiting.getString(R.string.location_toast_refreshing), TestSupport.latestToast());

        WPCatalogActivity catalog = catalogInAthens();
        // the trimmed text must reach the minimum of 3 characters
        assertNull(search(catalog, " Πα "));

        // No match: the empty view shows the empty-list text and the list is hidden.
        WPItemListActivity results = Robolectric.buildActivity(WPItemListActivity.class, search(catalog, "Ζζζζζζ")).setup().get();
        final View empty = results.findViewById(android.R.id.empty);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertNotNull(TestSupport.findText(empty, results.getString(R.string.list_empty)));
        assertFalse(results.findViewById(android.R.id.list).isShown());

        ConnectivityManager connectivity = (ConnectivityManager) catalog.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the search starts nothing and toasts that the network is
        // unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(search(catalog, "Παπαδόπουλος"));
        assertEquals(catalog.getString(R.string.network_unavailable), TestSupport.latestToast());
    }

    @Test
    public void menuSharesOpensInMapsAndAddsToContactsWhenAnAppCanTakeIt() throws Exception {
        WPItemListActivity results = Robolectric.buildActivity(WPItemListActivity.class, search(catalogInAthens(), "Γεωργίου")).setup().get();
        final ListView list = (ListView) results.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> TestSupport.findText(list, "Γεωργίου Ελένη") != null);
        WPItemDetailsActivity entry = tap(results, list, "Γεωργίου Ελένη");
        assertNotNull(TestSupport.findText(entry.findViewById(R.id.pager), "Ιατρός Παθολόγος"));

        // Only a plain-text send handler exists at first, so maps and add contact return false and
        // start nothing, while share can work.
        register(entry, "org.example.mail", new IntentFilter(Intent.ACTION_SEND), "text/plain", null);
        MenuBuilder menu = new MenuBuilder(entry);
        entry.onCreateOptionsMenu(menu);
        assertFalse(entry.onOptionsItemSelected(menu.findItem(R.id.action_open_maps)));
        assertFalse(entry.onOptionsItemSelected(menu.findItem(R.id.action_add_contact)));
        assertNull(shadowOf(entry).getNextStartedActivity());

        // The share provider fills a sub menu; its first item sends the entry as text: name, job,
        // address and the two numbers joined by a comma, split by CRLF and blank lines.
        SubMenu share = menu.addSubMenu("");
        menu.findItem(R.id.action_share).getActionProvider().onPrepareSubMenu(share);
        ((MenuItemImpl) share.getItem(0)).invoke();
        Intent sent = shadowOf(entry).getNextStartedActivity();
        assertEquals("Γεωργίου Ελένη\r\nΙατρός Παθολόγος\r\n\r\nΒασιλίσσης Σοφίας 50, 10676\nΚολωνάκι\r\n\r\n2107212345, 6945212345",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        register(entry, "org.example.maps", new IntentFilter(Intent.ACTION_VIEW), null, "geo");
        // Once a geo viewer exists, the maps action returns true and opens a geo URI with
        // six-decimal coordinates and a query.
        assertTrue(entry.onOptionsItemSelected(menu.findItem(R.id.action_open_maps)));
        assertTrue(shadowOf(entry).getNextStartedActivity().getData().toString().startsWith("geo:37.977800,23.743800?q="));

        register(entry, "org.example.contacts", new IntentFilter(Intent.ACTION_INSERT), ContactsContract.Contacts.CONTENT_TYPE, null);
        // Once an app takes contact inserts, the action passes the name and job title as extras.
        assertTrue(entry.onOptionsItemSelected(menu.findItem(R.id.action_add_contact)));
        Intent contact = shadowOf(entry).getNextStartedActivity();
        assertEquals("Γεωργίου Ελένη", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Ιατρός Παθολόγος", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
    }

    /** Installs an app whose activity takes the filter's intents with the type or scheme given. */
    private static void register(Context context, String app, IntentFilter filter, String type, String scheme) throws Exception {
        ComponentName component = new ComponentName(app, app + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        // Implicit activity starts match only filters that declare the default category, so it is
        // added to every filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        // The component is added first, then its filter with the type, the scheme or both when
        // non-null.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
