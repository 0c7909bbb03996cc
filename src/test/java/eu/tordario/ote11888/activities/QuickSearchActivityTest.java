/*
 * Checks that QuickSearchActivity only forwards: each test builds it with a search or view intent,
 * asserts it finishes at once and takes the activity it started. A typed query leads to
 * QuickSearchFreeTextActivity, while a suggestion taken from SuggestionsProviderTest.suggest leads
 * to a category or an entry screen. openAtSyntagma then builds that screen with the network
 * provider on and a simulated fix, and waitForText blocks until a given text is drawn. The tests
 * cover the sectioned free-text results and their "more" rows, the caps and the empty view, a
 * category's count and distance, and adding it to favourites.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.WPQuery;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.model.YPQuery;
import eu.tordario.ote11888.search.SuggestionsProviderTest;
import eu.tordario.ote11888.services.FavoriteCategories;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class QuickSearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Opens the search screen with an intent of the search UI and returns what it started. */
    private static Intent search(Intent intent) {
        // setup() takes the activity through create, start and resume, which is where it reads the
        // intent and finishes.
        Activity quickSearch = Robolectric.buildActivity(QuickSearchActivity.class, intent).setup().get();
        // Finishing is asserted first, so a failure shows the intent was not handled rather than
        // surfacing later as a null intent.
        assertTrue(quickSearch.isFinishing());
        // The next started intent, or null if the activity started nothing.
        return shadowOf(quickSearch).getNextStartedActivity();
    }

    private static Intent type(String query) {
        // ACTION_SEARCH with the query extra is what the search UI sends when text is submitted.
        return search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private static Intent pick(String text) throws Exception {
        // Replays the first suggestion's extra data as ACTION_VIEW, as a tap on it would; with no
        // suggestion get(0) throws and the test fails.
        String extra = SuggestionsProviderTest.suggest(text).get(0);
        return search(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, extra));
    }

    /** Starts a screen that the search started, the host's fix in the centre of Athens. */
    private static <T extends Activity> T openAtSyntagma(Class<T> type, Intent intent) {
        // Checks the search opened the expected screen before building that screen from the same
        // intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Enabled before build so the screen waits for a fix, which is then given after setup.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.simulateFixInAthens(locationManager);
        return activity;
    }

    private static void waitForText(final Activity activity, final String text) {
        // Searches the whole decor view, so the text may be anywhere on screen; the idle
        // afterwards runs work posted by the same update.
        TestSupport.waitFor(() -> TestSupport.findText(activity.getWindow().getDecorView(), text) != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the "more" button of the fixed row at a position (below the fold, so taken from the adapter). */
    private static Intent more(Activity activity, ListView list, int position) {
        ((View) list.getAdapter().getItem(position)).findViewById(R.id.button).performClick();
        // The adapter's item at the position is itself a View, so its button can be clicked even
        // below the fold; the screen it started is returned.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aWordOfAPersonAndABusinessShowsBothSectionsWhoseMoreOpensTheList() {
        QuickSearchFreeTextActivity results = openAtSyntagma(QuickSearchFreeTextActivity.class, type("Γεωργίου"));
        waitForText(results, "Ιατρείο Ελένης Γεωργίου");
        ListView list = results.getListView();
        // texts() flattens the drawn rows: index 0 is the people title, 1 the person, 4 the
        // businesses title and 5 the business.
        List<String> texts = TestSupport.texts(list);
        assertEquals("Λευκός Κατάλογος", texts.get(0));
        assertEquals("Γεωργίου Ελένη", texts.get(1));
        assertEquals("Χρυσός Οδηγός", texts.get(4));
        assertEquals("Ιατρείο Ελένης Γεωργίου", texts.get(5));

        // one person: no "more" for people; the businesses' "more" hands on their first page
        assertEquals(5, list.getAdapter().getCount());
        Intent more = more(results, list, 4);
        assertEquals(YPItemListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Γεωργίου", more.getStringExtra(YPItemListActivity.EXTRA_WHAT));
        // The list is told the term is free text and is handed a first page, whose first entry is
        // checked.
        assertTrue(more.getBooleanExtra(YPItemListActivity.EXTRA_FREE_TEXT, false));
        YPQuery firstPage = more.getParcelableExtra(YPItemListActivity.EXTRA_FIRST_PAGE);
        assertEquals("yp036", firstPage.getEntries().get(0).getEntryId());

        // Position 1 is the person row; a tap opens its details with the WPEntry passed as an
        // extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent person = shadowOf(results).getNextStartedActivity();
        assertEquals(WPItemDetailsActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("Γεωργίου Ελένη", ((WPEntry) person.getParcelableExtra(WPItemDetailsActivity.entryExtra)).getTitle());
    }

    @Test
    public void eachSectionIsCappedAndANameFoundNowhereShowsTheEmptyView() {
        QuickSearchFreeTextActivity results = openAtSyntagma(QuickSearchFreeTextActivity.class, type("Παπαδόπουλος"));
        waitForText(results, "Λευκός Κατάλογος");
        ListView list = results.getListView();
        // title, 3 of the 13 people near, "more"; no businesses
        assertEquals(5, list.getAdapter().getCount());
        assertNull(TestSupport.findText(list, "Χρυσός Οδηγός"));
        Intent more = more(results, list, 4);
        assertEquals(WPItemListActivity.class.getName(), more.getComponent().getClassName());
        WPQuery firstPage = more.getParcelableExtra(WPItemListActivity.firstPageExtra);
        // The "more" row at 4 hands on a first page of 10 people while the total stays 13, so the
        // list can page the remaining three.
        assertEquals(10, firstPage.getEntries().size());
        assertEquals(13, firstPage.getTotalCount());

        final QuickSearchFreeTextActivity none = openAtSyntagma(QuickSearchFreeTextActivity.class, type("Ζζζζζζ"));
        // A query matching nothing shows the empty view and hides the list; the wait is on the
        // empty view because the list draws no text.
        TestSupport.waitFor(() -> none.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.getListView().getVisibility());
    }

    @Test
    public void aPickedCategoryIsRecentAndCountsItsBusinessesNearTheLocation() throws Exception {
        Intent start = pick("φαρμ");
        // Picking the suggestion makes it recent: afterwards the empty query yields exactly one
        // suggestion.
        assertEquals(1, SuggestionsProviderTest.suggest("").size());
        QuickSearchYPCategoryActivity hit = openAtSyntagma(QuickSearchYPCategoryActivity.class, start);
        waitForText(hit, "12 αποτελέσματα");
        ListView list = hit.getListView();
        // The count text shows once results near the fix are in; the distance is the row's fourth
        // text.
        assertEquals("208 μ.", TestSupport.texts(list).get(3));

        // Tapping the category row opens the business list by its name, with a first page already
        // passed along.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent more = shadowOf(hit).getNextStartedActivity();
        assertEquals(YPItemListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Φαρμακεία", more.getStringExtra(YPItemListActivity.EXTRA_WHAT));
        YPQuery firstPage = more.getParcelableExtra(YPItemListActivity.EXTRA_FIRST_PAGE);
        assertEquals("yp001", firstPage.getEntries().get(0).getEntryId());

        // a long press offers to add it to the favourites
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Idling lets the action appear before the add view is looked up by content description.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> add = new ArrayList<View>();
        hit.getWindow().getDecorView().findViewsWithText(add, hit.getString(R.string.action_add), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
        // The toast and the stored favourite both carry the category's description.
        assertEquals("Η κατηγορία «Φαρμακεία» προστέθηκε στα αγαπημένα", TestSupport.latestToast());
        assertEquals("Φαρμακεία", RoboGuice.getInjector(hit).getInstance(FavoriteCategories.class).getCategories().get(0).getDescription());
    }

    @Test
    public void aPickedPhoneNumberOpensItsEntry() throws Exception {
        // A phone-number suggestion leads straight to the entry's details, not to a list.
        Intent details = pick("2103221000");
        assertEquals(YPItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("yp001", ((YPEntry) details.getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY)).getEntryId());
    }
}
