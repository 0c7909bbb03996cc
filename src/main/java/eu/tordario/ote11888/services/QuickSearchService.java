/*
 * Runs a quick search against the white-pages and yellow-pages services in parallel, and builds
 * the suggestion list shown while the user types. searchFreeText and searchNumber both go through
 * queryBothDirectories. It submits a WhitePagesTask and a YellowPagesTask to a fresh executor,
 * waits for both, and pairs their (rows, total) results. Each call's duration goes to the
 * analytics tracker. getSuggestions picks between the stored recent items, a phone lookup and a
 * category autocomplete; recent items live as one JSON array in shared preferences, read by
 * getRecentCategories and rewritten whole by addRecentCategory.
 */
package eu.tordario.ote11888.services;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.CompositeEntry;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.SearchItem;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.ClassNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

public class QuickSearchService {

	/**
	 * Package-visible, so WhitePagesTask and YellowPagesTask log under this same tag.
	 */
	static final String logTag = ClassNames.getSimpleTag(QuickSearchService.class);

	/**
	 * Package-visible because the two task classes reach the directory services through their
	 * owner reference instead of holding them themselves.
	 */
	@Inject
	YellowPagesService yellowPagesService;

	@Inject
	WhitePagesService whitePagesService;

	@Inject
	private AnalyticsTracker statistics;

	private final Context appContext;

	@Inject
	private AppConfig settings;

	/**
	 * Matches a whole string of an optional leading + followed only by digits, hyphens and
	 * whitespace. For example "210 123-4567" matches, while "210a" does not.
	 */
	private static Pattern PHONE_PATTERN = Pattern.compile("\\+?(\\d|-|\\s)+");

	@Inject
	public QuickSearchService(Context context) {
		// Only the application context is kept, so the service holds no reference to the caller's
		// activity.
		appContext = context.getApplicationContext();
	}

	// - - - COMMANNDS - - -

	public Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> searchFreeText(LocationInfo location,
																					 String query, int wpPageSize, int ypPageSize, String order, int seed) {
		Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> result = null;

		// The timing spans both directory requests, because queryBothDirectories returns only
		// after both tasks finish.
		long start = System.currentTimeMillis();
		result = queryBothDirectories(location, query, wpPageSize, ypPageSize, order, seed);
		long elapsed = System.currentTimeMillis() - start;
		statistics.trackTiming("QuickSearch", elapsed, "freeTextQuery", "");

		return result;
	}

	public Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> searchNumber(String query, int wpPageSize, int ypPageSize, String order, int seed) {
		Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> result = null;

		long start = System.currentTimeMillis();
		// A number lookup sends no location, and its timing is labelled numberQuery to keep it
		// apart from free-text searches.
		result = queryBothDirectories(LocationInfo.getNone(), query, wpPageSize, ypPageSize, order, seed);
		long elapsed = System.currentTimeMillis() - start;
		statistics.trackTiming("QuickSearch", elapsed, "numberQuery", "");

		return result;
	}

	/**
	 * Either half of the returned pair is null when its task failed or the wait was interrupted;
	 * otherwise each half holds that directory's rows and total.
	 */
	private Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> queryBothDirectories(LocationInfo location,
																						   String query, int wpPageSize, int ypPageSize, String order, int seed) {
		Pair<List<WPEntry>, Long> wpPair = null;
		Pair<List<YPEntry>, Long> ypPair = null;

		// A new pool is made on each call, so the two tasks run concurrently on separate threads.
		ExecutorService executor = Executors.newCachedThreadPool();

		Future<Pair<List<WPEntry>, Long>> wpTask = executor.submit(new WhitePagesTask(this, location, query, wpPageSize, order, seed));
		Future<Pair<List<YPEntry>, Long>> ypTask = executor.submit(new YellowPagesTask(this, location, query, ypPageSize, order, seed));

		// shutdown lets the submitted tasks finish but accepts no more, which awaitTermination
		// below needs in order to return.
		executor.shutdown();

		try {

			// In practice this waits without limit until both tasks end, so the get calls below
			// return at once.
			executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);

			try {
				// The tasks catch IOException and JSONException themselves, so an
				// ExecutionException here comes from an exception the task did not catch.
				wpPair = wpTask.get();
			} catch (InterruptedException e) {
				Log.e(logTag, "White Pages request failed", e);
			} catch (ExecutionException e) {
				Log.e(logTag, "White Pages request failed", e);
			}

			try {
				ypPair = ypTask.get();
			} catch (InterruptedException e) {
				Log.e(logTag, "Yellow Pages request failed", e);
			} catch (ExecutionException e) {
				Log.e(logTag, "Yellow Pages request failed", e);
			}

		} catch (InterruptedException e) {
			Log.e(logTag, "Quick search request failed", e);
		}

		return new Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>>(wpPair, ypPair);
	}

	// - - - QUERIES - - -


	public List<SearchItem> getRecentCategories() {
		SharedPreferences prefs = prefs();
		// A missing key yields an empty array, so the list is empty on first use.
		JSONArray items = prefs.getJSONArray(CallerIdSettings.QUICK_SEARCH_RECENT_KEY, new JSONArray());
		List<SearchItem> categoryList = new ArrayList();

		for (int i = 0; i < items.length(); i++) {
			// Each item is restored on its own, so one malformed entry is logged and skipped
			// without losing the rest.
			try {
				JSONObject item = items.getJSONObject(i);
				SearchItem searchItem = SearchItem.fromJson(item);
				categoryList.add(searchItem);
			} catch (JSONException e) {
				Log.e(logTag, "Cannot restore category", e);
			}
		}

		return categoryList;
	}

	public List<SearchItem> getSuggestions(String filter, Integer limit) {
		// returns the recent items, a phone number lookup result or matching categories.
		List<SearchItem> results;
		// An empty filter shows recent items. A non-empty filter shorter than the yellow-pages
		// minChars returns an empty list with no request and no timing.
		if (filter.length() == 0) {
			results = getRecentCategories();
		} else {
			results = new ArrayList();
			if (filter.length() >= settings.getYellowPagesConfig().getMinChars()) {
				long start = System.currentTimeMillis();
				String category = "";
				try {

					Matcher matcher = PHONE_PATTERN.matcher(filter);

					if (matcher.matches()) {
						category = "phone";
						// The normalized number replaces filter, so it is both what gets searched
						// and what gets added to phoneless entries below.
						filter = normalizePhone(filter);
						// Only a 10-character number is looked up. Returning here also skips the
						// timing report.
						if (filter.length() != 10) return results;

						// Seed 0 sends no seed.
						Pair<Pair<List<WPEntry>, Long>, Pair<List<YPEntry>, Long>> result = searchNumber(filter,
								settings.getWhitePagesConfig().getListPageSize(), settings.getYellowPagesConfig().getListPageSize(), null, 0);

						List<YPEntry> ypEntries = result.second.first;
						List<WPEntry> wpEntries = result.first.first;

                        /* add the searched number to entries that have no phone */
						for (WPEntry entry : wpEntries) {
							if (entry.getPhones().size() == 0) {
								entry.getPhones().add(filter);
							}
						}
						// Both lists are merged into one CompositeEntry item, so a phone lookup
						// yields at most one suggestion.
						if (wpEntries.size() > 0 || ypEntries.size() > 0) {
							CompositeEntry compositeEntry = new CompositeEntry(wpEntries, ypEntries);
							SearchItem searchItem = SearchItem.fromEntry(compositeEntry);
							results.add(searchItem);
						}
					} else {
						category = "category";
						// Text that is not a phone number goes to category autocomplete, which may
						// answer from its cache.
						List<Category> categories = this.yellowPagesService.searchCategories(filter, limit);

						for (Category cat : categories) {
							SearchItem item = SearchItem.fromCategory(cat);
							results.add(item);
						}
					}
				} catch (JSONException e) {
					Log.e(logTag, "Error getting search suggestion", e);
				} catch (IOException e) {
					Log.e(logTag, "Error getting search suggestion", e);
				}
				// This is also reached after a caught exception, so failed lookups are still timed
				// under the label chosen so far.
				long elapsed = System.currentTimeMillis() - start;
				statistics.trackTiming("QuickSearch", elapsed, "getSuggestion", category);
			}
		}

		return results;
	}

	/**
	 * Removes hyphens and whitespace, then one leading 30, +30 or 0030 prefix. For example "+30
	 * 210-1234567" becomes "+302101234567", then "2101234567", which is ten characters. The first
	 * step keeps the +, so "+30" needs its own check.
	 */
	private static String normalizePhone(String number) {
		String cleanNumber = number.replaceAll("-|\\s", "");
		if (cleanNumber.startsWith("30")) {
			cleanNumber = cleanNumber.substring(2);
		} else if (cleanNumber.startsWith("+30")) {
			cleanNumber = cleanNumber.substring(3);
		} else if (cleanNumber.startsWith("0030")) {
			cleanNumber = cleanNumber.substring(4);
		}
		return cleanNumber;
	}

	// - - - UPDATE COMMANDS - - -

	public void addRecentCategory(SearchItem item) {
		List<SearchItem> itemList = getRecentCategories();
		// Removes an earlier item that SearchItem.equals considers equal, so the item appears only
		// once before it is put first.
		itemList.remove(item);

		itemList.add(0, item);
		int maxRecentQueries = settings.getYellowPagesConfig().getMaxRecentQueries();
		// Trims the oldest entries from the end. For example, with a maximum of 5 and 5 stored
		// items, the new item makes 6 and the last one is dropped.
		while (itemList.size() > maxRecentQueries) {
			itemList.remove(itemList.size() - 1);
		}
		persistRecentCategories(itemList);
	}

	private void persistRecentCategories(List<SearchItem> items) {
		SharedPreferences prefs = prefs();
		SharedPreferences.Editor editor = prefs.edit();

		// commit runs only after every item has been serialized; if any toJson fails, nothing is
		// written and the stored list stays as it was.
		try {
			JSONArray array = new JSONArray();
			for (SearchItem item : items) {
				array.put(item.toJson());
			}
			editor.putJSONArray(CallerIdSettings.QUICK_SEARCH_RECENT_KEY, array);
			editor.commit();
		} catch (JSONException e) {
			Log.e(logTag, "Cannot persist recent categories", e);
		}
	}

	// - - - UTILITY FUNCTIONS - - -

	private SharedPreferences prefs() {
		// This service and YellowPagesService use the same SHARED_KEY preferences file, under
		// different keys.
		return PreferenceManager.wrap(appContext, CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE);
	}
}
