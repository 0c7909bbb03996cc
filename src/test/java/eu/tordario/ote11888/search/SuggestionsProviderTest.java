/*
 * Exercises the search-suggestion content provider the way the platform search UI does: it reads
 * the authority from the searchable XML and queries the standard suggestion URI. Each row's intent
 * extra data is a SearchItem in JSON. The helper parses that JSON to check the row's visible
 * title, so the tests can compare types, titles and values.
 */
package eu.tordario.ote11888.search;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.ItemType;
import eu.tordario.ote11888.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsProviderTest {

    /**
     * Queries the provider named in the searchable configuration as the search UI does for the
     * typed text; returns each row's extra data, checking that the row shows its title.
     */
    public static List<String> suggest(String text) throws Exception {
        // Taking the authority from the searchable resource instead of hard-coding it keeps the
        // query in line with the provider the app declares.
        XmlResourceParser searchable = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.searchable);
        // Moves the parser forward to the searchable element; getName is null before the first
        // tag, which the equals call tolerates.
        while (!"searchable".equals(searchable.getName())) {
            searchable.next();
        }
        String authority = searchable.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
        // The typed text becomes a path segment after SUGGEST_URI_PATH_QUERY, with a row limit of
        // 50, in the same shape the search UI uses.
        Uri uri = new Uri.Builder().scheme("content").authority(authority).appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
                .appendPath(text).appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50").build();
        List<String> rows = new ArrayList<String>();
        // try-with-resources closes the cursor even when an assertion inside the loop fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a missing column fail at once instead of reading
                // index -1.
                String extra = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
                assertEquals(SearchItem.fromJson(new JSONObject(extra)).getTitle(),
                        cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                rows.add(extra);
            }
        }
        return rows;
    }

    /**
     * Requires exactly one suggestion and returns it parsed.
     */
    private static SearchItem only(List<String> rows) throws Exception {
        assertEquals(1, rows.size());
        return SearchItem.fromJson(new JSONObject(rows.get(0)));
    }

    @Test
    public void categoriesForAPrefixAndTheEntryOfAPhoneNumber() throws Exception {
        TestSupport.startBackend();
        // A four-letter prefix matches the category, which carries its id in the value JSON.
        SearchItem category = only(suggest("φαρμ"));
        assertEquals(ItemType.Category, category.getType());
        assertEquals("Φαρμακεία", category.getTitle());
        assertEquals(101, category.getValue().getLong("categoryId"));

        // Spaces and the +30 country code do not stop the number from matching its listing.
        SearchItem phone = only(suggest("+30 210 322 1000"));
        assertEquals(ItemType.PhoneNumber, phone.getType());
        assertEquals("Φαρμακείο Αλεξίου", phone.getTitle());

        // too short, an unknown or incomplete number, and an empty box with no recent items give nothing
        assertEquals(0, suggest("φα").size());
        assertEquals(0, suggest("2109999999").size());
        // A partial number gives no rows, so number suggestions need the whole number, not a
        // prefix.
        assertEquals(0, suggest("210322").size());
        assertEquals(0, suggest("").size());
    }
}
