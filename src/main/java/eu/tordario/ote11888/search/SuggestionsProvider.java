/*
 * Answers the search framework's suggestion queries. query takes the typed filter from the URI's
 * last path segment and an optional row limit from its query parameter, asks QuickSearchService,
 * and turns each SearchItem into one MatrixCursor row. The provider keeps no state of its own. The
 * service is fetched from the RoboGuice injector on every query, so onCreate has nothing to
 * prepare. Writing is unsupported: insert, delete and update always throw.
 */
package eu.tordario.ote11888.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import eu.tordario.ote11888.model.SearchItem;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.QuickSearchService;

import java.util.List;

import org.json.JSONException;

import roboguice.RoboGuice;

/**
 * The search box's suggestions, from QuickSearchService: recent items for an empty box, the entry
 * of a full phone number, or matching categories. Each row carries its SearchItem as JSON in the
 * suggestion's extra data.
 */
public class SuggestionsProvider extends ContentProvider {
	private static final String TAG = ClassNames.getSimpleTag(SuggestionsProvider.class);

	/**
	 * Column order must match the Object[] built in query: the row index as _ID, then the title,
	 * the subtitle and the item's JSON.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String filter = uri.getLastPathSegment();
		// When nothing is typed, the URI ends in the query path itself rather than in a filter, so
		// both that case and a missing segment become the empty filter.
		if (filter == null || SearchManager.SUGGEST_URI_PATH_QUERY.equals(filter)) {
			filter = "";
		}
		String limit = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
		QuickSearchService quickSearch = RoboGuice.getInjector(getContext()).getInstance(QuickSearchService.class);
		// A missing limit is passed on as null; a present one is parsed with Integer.valueOf.
		List<SearchItem> items = quickSearch.getSuggestions(filter.trim(), limit != null ? Integer.valueOf(limit) : null);

		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// _ID is the position in the list. An item whose JSON fails is logged and skipped, so ids
		// can have gaps, e.g. 0 and 2 when item 1 fails.
		for (int i = 0; i < items.size(); i++) {
			SearchItem item = items.get(i);
			try {
				cursor.addRow(new Object[] { i, item.getTitle(), item.getSubTitle(), item.toJson().toString() });
			} catch (JSONException e) {
				Log.e(TAG, "Cannot write suggestion", e);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
