/*
 * Talks to the yellow-pages endpoints: paged listing search, reviews, single-listing lookup,
 * nearby categories and category autocomplete. Each method builds a parameter map, sends it
 * through ApiRequestClient, and parses rows only when the response reports success. Category
 * autocomplete results are kept in a process-wide LRU cache keyed by the filter. Recent queries
 * are stored as a JSON array of Shortcut objects in shared preferences; getRecentQueries reads it
 * and addRecentQuery rewrites it with the newest entry first.
 */
package eu.tordario.ote11888.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.Pair;

import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.Address;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.Review;
import eu.tordario.ote11888.model.Shortcut;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.model.YellowPagesConfig;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.JsonResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

public class YellowPagesService {

	private static final String logTag = ClassNames.getSimpleTag(YellowPagesService.class);
	/**
	 * Static, so every instance shares it, and it holds up to 50 filters. Access is guarded by
	 * synchronizing on the cache itself.
	 */
	private static final LruCache<String, List<Category>> categoryCache = new LruCache<String, List<Category>>(50);

	private final Context appContext;

	@Inject
	private AppConfig settings;

	@Inject
	private ApiRequestClient apiClient;

	@Inject
	public YellowPagesService(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * The filter is used as is, so "Cafe" and "cafe " are separate entries.
	 */
	private static String cacheKey(String query) {
		return query;
	}

	// - - - QUERIES - - -

	public Pair<List<YPEntry>, Long> searchListings(LocationInfo locationInfo, List<Category> categories, String query, boolean freeText, int start, int pageSize, String sortBy, int seed) throws IOException, JSONException {
		// The seed is sent only when positive. A failed response gives an empty list and total 0.
		List<YPEntry> results = new ArrayList<YPEntry>();
		Long total = 0l;
		YellowPagesConfig config = settings.getYellowPagesConfig();
		URL serverUrl = new URL(config.getListUrl());
		Map<String, String> params = new HashMap();
		String searchedBy = "";
		boolean isGeolocated = false;

		isGeolocated = locationInfo.isUseXY();

		// Geolocated searches try the configured sortBy first. sortByAlt is the fallback whenever
		// StringUtils.isBlank still holds.
		if (StringUtils.isBlank(sortBy)) {
			if (isGeolocated) sortBy = config.getSortBy();
		}

		if (StringUtils.isBlank(sortBy)) {
			sortBy = config.getSortByAlt();
		}

		Location location = locationInfo.getLocation();

		if (location != null) {
			params.put("x", String.format(Locale.US, "%f", location.getLongitude()));
			params.put("y", String.format(Locale.US, "%f", location.getLatitude()));
			params.put("isGeolocated", isGeolocated ? "1" : "0");
		} else {
			// Without coordinates, the analytics label does not count the request as geolocated,
			// even though sortBy was already chosen from isUseXY above.
			isGeolocated = false;
		}

		Address address = locationInfo.getAddress();

		if (address != null) {
			params.put("dimos", StringUtils.defaultString(address.getMunicipality()));
			params.put("nomos", StringUtils.defaultString(address.getPrefecture()));
		}

		params.put("range", String.format(Locale.US, "%d", config.getSearchRangeInKm()));
		params.put("sortBy", sortBy);
		params.put("sortDir", config.getSortDir());
		params.put("start", String.format(Locale.US, "%d", start));
		params.put("limit", String.format(Locale.US, "%d", pageSize));

		// search by free text or category id
		if (categories != null && categories.size() > 0) {
			searchedBy = "category";
			List<String> idList = new ArrayList();
			for (Category category : categories) {
				idList.add(String.valueOf(category.getCategoryId()));
			}
			params.put("categoryCodes", StringUtils.join(idList, ","));
		}

		// When both categories and text are given, both are sent and the label becomes "text".
		if (StringUtils.isNotBlank(query)) {
			params.put("what", query);
			params.put("freeText", freeText ? "1" : "0");
			searchedBy = "text";
		}

		if (seed > 0)
			params.put("seed", String.valueOf(seed));

		// Examples of the label are "category", "text (geolocated)", or " (geolocated)" when
		// neither categories nor text was given.
		JsonResponse jResponse = apiClient.executeRequest(serverUrl, params, "YellowPages", "getList", searchedBy + (isGeolocated ? " (geolocated)" : ""));
		if (jResponse.isSuccess()) {
			JSONArray array = jResponse.getRows();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				results.add(YPEntry.fromJson(obj));
			}
			total = jResponse.getTotal();
		}

		return new Pair<List<YPEntry>, Long>(results, total);
	}

	public Pair<List<Review>, Long> getReviews(YPEntry entry, int page) throws IOException, ParseException, JSONException {
		List<Review> reviews = new ArrayList<Review>();
		Long total = 0l;

		YellowPagesConfig config = settings.getYellowPagesConfig();
		URL serverUrl = new URL(config.getReviewsUrl());

		Map<String, String> params = new HashMap();
		params.put("entryId", entry.getEntryId());
		params.put("page", String.valueOf(page));

		JsonResponse jResponse = apiClient.executeRequest(serverUrl, params, "YellowPages", "getReviews");
		if (jResponse.isSuccess()) {
			// Reviews come from the "result" array of the raw JSON, not from getRows.
			JSONArray array = jResponse.getJson().getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				reviews.add(Review.fromJson(obj));
			}
			// The total here is paging.totalPages, a page count, unlike the row totals of the list
			// searches.
			total = jResponse.getJson().getJSONObject("paging").getLong("totalPages");
		}

		return new Pair<List<Review>, Long>(reviews, total);
	}

	public YPEntry getListingById(String listingId) throws IOException, JSONException {
		YPEntry result = null;
		YellowPagesConfig config = settings.getYellowPagesConfig();
		URL serverUrl = new URL(config.getDirectQueryUrl());
		Map<String, String> params = new HashMap();

		params.put("id", listingId);

		JsonResponse jResponse = apiClient.executeRequest(serverUrl, params, "YellowPages", "getDirect");
		if (jResponse.isSuccess()) {
			JSONArray array = jResponse.getRows();
			// Only the first row is used, and null comes back when the response fails or has no
			// rows.
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				result = YPEntry.fromJson(obj);
			}
		}

		return result;
	}

	public List<Shortcut> getRecentQueries() {
		SharedPreferences prefs = prefs();
		JSONArray items = prefs.getJSONArray(CallerIdSettings.YP_RECENT_KEY, new JSONArray());
		List<Shortcut> shortcutList = new ArrayList<Shortcut>();

		// Entries are restored one by one, so an entry that fails to parse is logged and left out.
		for (int i = 0; i < items.length(); i++) {
			try {
				JSONObject item = items.getJSONObject(i);
				Shortcut shortcut = Shortcut.fromJson(item);
				shortcutList.add(shortcut);
			} catch (JSONException e) {
				Log.e(logTag, "Cannot restore recent query list", e);
			} catch (URISyntaxException e) {
				Log.e(logTag, "Cannot restore recent query list", e);
			}
		}

		return shortcutList;
	}

	public List<Category> getCategoriesNearby(LocationInfo locationInfo) throws IOException, JSONException {
		List<Category> categories = new ArrayList<Category>();

		YellowPagesConfig config = settings.getYellowPagesConfig();
		URL serverUrl = new URL(config.getWhatsNearUrl());

		Map<String, String> params = new HashMap();

		// The location is dereferenced without a check, so callers must pass a LocationInfo with a
		// non-null location.
		Location location = locationInfo.getLocation();
		// The category ids to ask about come from configuration, not from the caller.
		List<Long> categoryIds = config.getWhatsNearCategoryIds();
		List<String> categoryIdList = new ArrayList();

		for (Long id : categoryIds) {
			categoryIdList.add(String.valueOf(id));
		}

		params.put("x", String.format(Locale.US, "%f", location.getLongitude()));
		params.put("y", String.format(Locale.US, "%f", location.getLatitude()));
		params.put("isGeolocated", locationInfo.isUseXY() ? "1" : "0");
		params.put("range", String.format(Locale.US, "%d", config.getSearchRangeInKm()));
		params.put("categoryCodes", StringUtils.join(categoryIdList, ","));

		JsonResponse jResponse = apiClient.executeRequest(serverUrl, params, "YellowPages", "getWhatsNearCategories");
		if (jResponse.isSuccess()) {
			JSONArray array = jResponse.getRows();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				categories.add(Category.fromJson(obj));
			}
		}

		return categories;
	}

	public List<Category> searchCategories(String filter, Integer limit) throws IOException, JSONException {
		List<Category> results = new ArrayList<Category>();

		// When StringUtils.isEmpty holds for filter, no request is made and the list is empty.
		if (!StringUtils.isEmpty(filter)) {
			String key = cacheKey(filter);
			// The lock covers only the lookup and the put, while the network request runs outside
			// it. Two threads that miss the same key may therefore both fetch it, and the later
			// put wins.
			synchronized (categoryCache) {
				List<Category> cacheHit = categoryCache.get(key);
				if (cacheHit != null) {
					// A copy is returned, so a caller that changes its list does not change the
					// cached one. The limit is not part of the key, so a hit is returned for any
					// limit.
					return new ArrayList<Category>(cacheHit);
				}
			}

			YellowPagesConfig config = settings.getYellowPagesConfig();
			URL serverUrl = new URL(config.getAutoCompleteUrl());

			Map<String, String> params = new HashMap();
			params.put("query", filter);
			if (limit != null) {
				params.put("limit", String.valueOf(limit.intValue()));
			}

			JsonResponse jResponse = apiClient.executeRequest(serverUrl, params, "YellowPages", "getYPCategories");
			if (jResponse.isSuccess()) {
				JSONArray array = jResponse.getRows();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					results.add(Category.fromJson(obj));
				}
				// Only successful responses are cached. A copy is stored, so the list returned to
				// the caller stays independent of the cache.
				synchronized (categoryCache) {
					categoryCache.put(key, new ArrayList<Category>(results));
				}
			}
		}

		return results;
	}

	// - - - UPDATE COMMANDS - - -

	public void addRecentQuery(Category category, LocationInfo location, Intent caller) {
		List<Shortcut> shortcuts = getRecentQueries();
		// The new shortcut goes in first, which keeps the stored list newest-first.
		JSONArray items = new JSONArray();
		Shortcut newShortcut = new Shortcut(category, location, caller);
		try {
			items.put(newShortcut.toJson());
		} catch (JSONException e) {
			Log.e(logTag, "Cannot update recent query list", e);
			// If the new shortcut cannot be serialized, the stored list is left unchanged.
			return;
		}
		int maxRecentQueries = settings.getYellowPagesConfig().getMaxRecentQueries();
		// At most maxRecentQueries older entries are examined, and one equal to the new shortcut
		// is skipped. The saved array therefore holds the new entry plus up to that many older
		// ones.
		for (int i = 0; i < shortcuts.size() && i < maxRecentQueries; i++) {
			Shortcut shortcut = shortcuts.get(i);
			if (!shortcut.equals(newShortcut)) {
				try {
					items.put(shortcut.toJson());
				} catch (JSONException e) {
					Log.e(logTag, "Cannot update recent query list", e);
				}
			}
		}

		SharedPreferences prefs = prefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putJSONArray(CallerIdSettings.YP_RECENT_KEY, items);
		editor.commit();
	}

	// - - - UTILITY FUNCTIONS - - -

	private SharedPreferences prefs() {
		// This is the same preferences file QuickSearchService uses; recent queries live under
		// YP_RECENT_KEY.
		return PreferenceManager.wrap(appContext, CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE);
	}
}
