/*
 * Calls each service taken from the RoboGuice injector against the running backend and checks the
 * exact answers, including order, paging totals and distances. here builds a fixed coordinate
 * location used as the search centre. ids reduces yellow-page results to entry ids and white-page
 * results to titles, so whole lists compare as strings.
 */
package eu.tordario.ote11888.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.util.Pair;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.CompositeEntry;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.Review;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.YPEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Each service method against the stand-in back-end; the expected answers are read off
 * stubs/backend/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** Athens centre, near Syntagma. */
    private static LocationInfo here() {
        Location location = new Location("gps");
        location.setLongitude(23.7348);
        location.setLatitude(37.9755);
        // Type 1 with useXY true is the coordinate kind of location, the same kind fromJson builds
        // from bare x and y; no address is attached.
        return new LocationInfo(1, true, location, null);
    }

    private static <T> T get(Class<T> type) {
        // All services come from the app's injector, so state one of them keeps, such as the
        // caller-id history, can be seen through a later lookup of the same type.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    private static List<String> ids(List<? extends Object> entries) {
        List<String> ids = new ArrayList<String>();
        // Anything that is not a YPEntry is cast to WPEntry, so a list of any other type throws
        // ClassCastException.
        for (Object entry : entries)
            ids.add(entry instanceof YPEntry ? ((YPEntry) entry).getEntryId() : ((WPEntry) entry).getTitle());
        return ids;
    }

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void yellowPagesByCategoryNearAPointPageInDistanceOrder() throws Exception {
        YellowPagesService yp = get(YellowPagesService.class);
        // subList(0, 1) keeps only the first useful category, id 101.
        List<Category> pharmacies = get(AppConfig.class).getYellowPagesConfig().getUsefulCategories().subList(0, 1);

        // The first page starts at offset 0 with size 10; the second, at offset 10, gets the
        // remaining 2 of the 12 matches, and both pages report the same total of 12.
        Pair<List<YPEntry>, Long> first = yp.searchListings(here(), pharmacies, null, false, 0, 10, null, 7);
        Pair<List<YPEntry>, Long> second = yp.searchListings(here(), pharmacies, null, false, 10, 10, null, 7);

        assertEquals(Long.valueOf(12), first.second);
        // Entries come nearest first, which is why the ids are out of numeric order; distances run
        // from 208 for the first entry to 2612 for the twelfth.
        assertEquals(Arrays.asList("yp001", "yp002", "yp006", "yp005", "yp003", "yp004", "yp007", "yp012", "yp011",
                "yp009"), ids(first.first));
        assertEquals(Arrays.asList("yp010", "yp008"), ids(second.first));
        assertEquals(Long.valueOf(12), second.second);
        assertEquals(Long.valueOf(208), first.first.get(0).getDistance());
        assertEquals(Long.valueOf(2612), second.first.get(1).getDistance());
        assertEquals("Φαρμακεία", second.first.get(1).getCategory());
    }

    @Test
    public void freeTextSearchesBothDirectories() {
        // getNone searches with no location; the two 3s cap each result list while the totals
        // still count every match, so the name search gives 3 names with a total of 15.
        Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> taverns = get(QuickSearchService.class)
                .searchFreeText(LocationInfo.getNone(), "ταβέρνα", 3, 3, null, 0);
        // A trade word finds only yellow-page entries, and no white-page names.
        assertEquals(Arrays.asList("yp017", "yp019"), ids(taverns.second.first));
        assertEquals(Long.valueOf(2), taverns.second.second);
        assertTrue(taverns.first.first.isEmpty());

        Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> name = get(QuickSearchService.class)
                .searchFreeText(LocationInfo.getNone(), "Παπαδόπουλος", 3, 3, null, 0);
        assertEquals(3, name.first.first.size());
        assertEquals(Long.valueOf(15), name.first.second);
    }

    @Test
    public void whitePagesByNameInAnAreaFoundByGeocoding() throws Exception {
        // With false, geocode returns the street's matches across towns; flags one and four format
        // each as street with number plus municipality.
        List<LocationInfo> streets = get(GeolocationService.class).geocode("Ερμού", false);
        List<String> towns = new ArrayList<String>();
        for (LocationInfo street : streets)
            towns.add(street.getAddress().format(true, false, false, true, false));
        assertEquals(Arrays.asList("Ερμού 10, Αθηναίων", "Ερμού 5, Αμαρουσίου", "Ερμού 30, Θεσσαλονίκης"), towns);
        assertEquals(38.0565, streets.get(1).getLocation().getLatitude(), 1e-9);

        LocationInfo athens = null;
        // With true, areas are included; the loop keeps the last result whose useXY is false, a
        // named area rather than a point, and the name search below is limited to it.
        for (LocationInfo place : get(GeolocationService.class).geocode("Αθήνα", true))
            if (!place.isUseXY())
                athens = place;
        // Offset 0 and page size 10 give the first 10 of 13 matches, in alphabetical order of full
        // name.
        Pair<List<WPEntry>, Long> people = get(WhitePagesService.class).search(athens, "Παπαδόπουλος", 0, 10, null, 0);
        assertEquals(Long.valueOf(13), people.second);
        assertEquals(Arrays.asList("Παπαδόπουλος Αικατερίνη", "Παπαδόπουλος Αναστασία", "Παπαδόπουλος Βασίλειος",
                "Παπαδόπουλος Γιώργος", "Παπαδόπουλος Δημήτρης", "Παπαδόπουλος Ελένη", "Παπαδόπουλος Ιωάννης",
                "Παπαδόπουλος Κωνσταντίνος", "Παπαδόπουλος Μαρία", "Παπαδόπουλος Νίκος"), ids(people.first));

        // Reverse geocoding gives a full five-part address while keeping useXY true, so the result
        // still stands for the point itself.
        LocationInfo found = get(GeolocationService.class).reverseGeocode(here());
        assertEquals("Ερμού 10, 10563, Σύνταγμα, Αθηναίων, Αττικής", found.getAddress().format(true, true, true, true, true));
        assertTrue(found.isUseXY());
    }

    @Test
    public void listingByIdWithItsPicturesAndReviewsByPage() throws Exception {
        YellowPagesService yp = get(YellowPagesService.class);
        YPEntry taverna = yp.getListingById("yp017");
        assertEquals("Ταβέρνα Η Πλάκα", taverna.getTitle());
        assertEquals(3, taverna.getPhotos().size());
        assertTrue(taverna.hasReviews());

        // Pages are counted from 1, and the second value is the number of pages, not reviews: 10 +
        // 3 = 13 reviews fill 2 pages.
        Pair<List<Review>, Long> first = yp.getReviews(taverna, 1);
        Pair<List<Review>, Long> second = yp.getReviews(taverna, 2);
        assertEquals(Long.valueOf(2), first.second);
        assertEquals(10, first.first.size());
        assertEquals("Μαρία Κ.", first.first.get(0).getUsername());
        assertEquals(1394901000000L, first.first.get(0).getDate().getTime()); // 2014-03-15T18:30:00+02:00
        assertEquals(3, second.first.size());
        assertEquals("Αντώνης Χ.", second.first.get(2).getUsername());
    }

    @Test
    public void callerIdLooksNumbersUpInBothBooks() throws Exception {
        List<CallLogEntry> calls = new ArrayList<CallLogEntry>();
        for (String number : new String[] {"2103611001", "2103221000", "2107212345", "2109999999"})
            calls.add(new CallLogEntry(number, PhoneNumberUtil.getInstance().parse(number, "GR"), 0, null));

        // One result comes back per input, in input order; each found entry is a CompositeEntry of
        // white- and yellow-page matches, and the unknown number keeps a null entry.
        List<CallLogEntry> found = get(CallerIdService.class).fetchCallerIds(calls);
        assertEquals(4, found.size());
        CompositeEntry person = (CompositeEntry) found.get(0).getEntry();
        assertEquals("Παπαδόπουλος Γιώργος", person.getWpEntries().get(0).getTitle());
        assertTrue(person.getYpEntries().isEmpty());
        CompositeEntry business = (CompositeEntry) found.get(1).getEntry();
        assertEquals("yp001", business.getYpEntries().get(0).getEntryId());
        assertTrue(business.getWpEntries().isEmpty());
        CompositeEntry both = (CompositeEntry) found.get(2).getEntry();
        assertEquals(1, both.getWpEntries().size());
        assertEquals("yp036", both.getYpEntries().get(0).getEntryId());
        assertNull(found.get(3).getEntry());
        // A fresh lookup of the service sees the history that fetchCallerIds filled, and only the
        // three identified calls are in it.
        assertEquals(3, get(CallerIdService.class).getHistory().size());

        Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> number = get(QuickSearchService.class)
                .searchNumber("2107212345", 10, 10, null, 0);
        assertEquals(Arrays.asList("Γεωργίου Ελένη"), ids(number.first.first));
        assertEquals(Arrays.asList("yp036"), ids(number.second.first));
        assertEquals(1, get(QuickSearchService.class).getSuggestions("+30 210 7212345", null).size());
    }

    @Test
    public void emptyQueriesGiveNothing() throws Exception {
        // Empty input returns an empty list rather than throwing.
        assertTrue(get(YellowPagesService.class).searchCategories("", null).isEmpty());
        assertTrue(get(GeolocationService.class).geocode("", false).isEmpty());
    }
}
