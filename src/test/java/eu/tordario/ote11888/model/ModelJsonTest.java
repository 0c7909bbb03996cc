/*
 * Checks the JSON mapping of the model classes: each is read by a static fromJson and written by
 * toJson, and reading the written form back must give an equal object. The cases cover unset
 * fields left out of the output, a required key whose absence throws, the two kinds of location, a
 * call with no matched entry, address formatting and emptiness, and review dates that must carry a
 * zone offset.
 */
package eu.tordario.ote11888.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void categoryRoundTripKeepsOnlySetFields() throws Exception {
        Category c = Category.fromJson(new JSONObject("{\"categoryId\":101,\"description\":\"Φαρμακεία\",\"count\":7}"));
        assertEquals(101L, c.getCategoryId());
        assertEquals(7L, c.getCount());
        // With no useCategoryId key in the input, the flag reads as false.
        assertFalse(c.isUseCategoryId());

        JSONObject json = c.toJson();
        // distance was never set, so toJson leaves the key out instead of writing a default, and
        // the equality check shows the missing key reads back as the same unset value.
        assertFalse(json.has("distance"));
        assertEquals(c, Category.fromJson(json));
        try {
            // categoryId is required: a description alone makes fromJson throw JSONException.
            Category.fromJson(new JSONObject("{\"description\":\"χωρίς κωδικό\"}"));
            fail("a category without its id is rejected");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void flatPlaceGetsCoordinatesAndAddress() throws Exception {
        LocationInfo coordinates = LocationInfo.fromJson(new JSONObject("{\"x\":23.7348,\"y\":37.9755}"));
        // Bare x and y with no useXY give type 1, a point that uses its coordinates; x becomes the
        // longitude and y the latitude.
        assertEquals(1, coordinates.getType());
        assertTrue(coordinates.isUseXY());
        assertEquals(23.7348, coordinates.getLocation().getLongitude(), 1e-9);
        assertEquals(37.9755, coordinates.getLocation().getLatitude(), 1e-9);
        assertNull(coordinates.getAddress());
        assertEquals(coordinates, LocationInfo.fromJson(coordinates.toJson()));

        // With useXY false and dimos and nomos keys, the result is type 0 instead: a named place
        // whose Address is filled from those keys.
        LocationInfo place = LocationInfo.fromJson(new JSONObject(
                "{\"x\":23.7348,\"y\":37.9755,\"useXY\":false,\"dimos\":\"Αθηναίων\",\"nomos\":\"Αττικής\"}"));
        assertEquals(0, place.getType());
        assertFalse(place.isUseXY());
        assertEquals("Αθηναίων", place.getAddress().getMunicipality());

        // the stored form written by toJson reads back equal
        assertEquals(place, LocationInfo.fromJson(place.toJson()));
    }

    @Test
    public void unidentifiedCallReadsBackWithoutAnEntry() throws Exception {
        // The call is built with a null parsed number and a null entry and goes through toJson and
        // fromJson; the entry reads back as null instead of failing, which is the form an
        // unidentified caller takes.
        CallLogEntry call = CallLogEntry.fromJson(new CallLogEntry("2101234567", null, 42L, null).toJson());
        assertEquals("2101234567", call.getNumber());
        assertEquals(42L, call.getDate());
        assertNull(call.getEntry());
    }

    @Test
    public void addressFormatsAndKnowsWhenEmpty() throws Exception {
        Address address = Address.fromJson(new JSONObject(
                "{\"address\":\"Πανεπιστημίου\",\"addressNo\":\"10\",\"zipCode\":\"10671\",\"dimos\":\"Αθηναίων\",\"nomos\":\"Αττικής\"}"));
        assertEquals("Πανεπιστημίου 10, 10671, Αθηναίων, Αττικής", address.format(true, true, true, true, true));
        // The five flags select parts, and a part the address lacks is skipped along with its
        // separator, so only the municipality prints here.
        assertEquals("Αθηναίων", address.format(false, true, false, true, false));
        assertFalse(address.isEmpty());
        // Here the address holds only a street number of 0, and asking for the first part still
        // gives an empty string.
        assertTrue(Address.fromJson(new JSONObject("{\"addressNo\":\"0\"}")).format(true, false, false, false, false).isEmpty());
        assertTrue(Address.fromJson(new JSONObject("{}")).isEmpty());
    }

    @Test
    public void reviewNeedsADateWithItsOffset() throws Exception {
        Review review = Review.fromJson(new JSONObject(
                "{\"username\":\"maria\",\"date\":\"2014-03-15T18:30:00+02:00\",\"subject\":\"Καλό\",\"body\":\"Πολύ καλή εξυπηρέτηση\"}"));
        // The Date is read in UTC: 18:30 at offset +02:00 is 16:30 UTC, so HOUR_OF_DAY is 16,
        // which shows the offset was applied and not dropped.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.setTime(review.getDate());
        assertEquals(16, date.get(Calendar.HOUR_OF_DAY));
        assertEquals("maria", review.getUsername());

        try {
            // A day/month/year date is rejected with java.text.ParseException, not JSONException,
            // so callers of Review.fromJson must handle both exception types.
            Review.fromJson(new JSONObject("{\"username\":\"x\",\"date\":\"15/03/2014\",\"subject\":\"\",\"body\":\"\"}"));
            fail("a malformed date is rejected");
        } catch (ParseException expected) {
        }
    }
}
