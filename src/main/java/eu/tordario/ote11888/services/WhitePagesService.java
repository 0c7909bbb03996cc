/*
 * Builds and sends a white-pages list request from a location, a query and paging values. It then
 * parses the JSON rows into WPEntry objects paired with the total the server reports. Settings
 * supply the URL, the sort defaults and the search range, and ApiRequestClient performs the
 * request under the WhitePages/getList labels.
 */
package eu.tordario.ote11888.services;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import eu.tordario.ote11888.model.Address;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.WhitePagesConfig;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.JsonResponse;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

public class WhitePagesService {

	private static final String logTag = ClassNames.getSimpleTag(WhitePagesService.class);

	private Context appContext;

	@Inject
	AppConfig settings;

	@Inject
	ApiRequestClient apiClient;

	@Inject
	public WhitePagesService(Context context) {
		this.appContext = context.getApplicationContext();
	}

	// - - - QUERIES - - -

	public Pair<List<WPEntry>, Long> search(LocationInfo locationInfo, String query, int start, int pageSize, String sortBy, int seed) throws IOException, JSONException {
		// The seed is sent only when positive. A failed response gives an empty list and total 0.
		// A row that fails to parse throws and discards the whole page.
		List<WPEntry> results = new ArrayList<WPEntry>();
		Long total = 0l;
		// True only when a location was sent and isUseXY held; it picks the analytics label for
		// the request.
		boolean sentCoordinates = false;
		WhitePagesConfig config = settings.getWhitePagesConfig();
		URL serverUrl = new URL(config.getListUrl());
		Map<String, String> params = new HashMap();
		boolean isGeolocated = false;

		isGeolocated = locationInfo.isUseXY();

		// Geolocated searches try the configured sortBy first. sortByAlt is the fallback whenever
		// StringUtils.isBlank still holds.
		if (StringUtils.isBlank(sortBy)) {
			// For example, a blank sortBy with isUseXY false skips this step and takes sortByAlt
			// below. A non-blank sortBy from the caller is sent unchanged.
			if (isGeolocated) sortBy = config.getSortBy();
		}

		if (StringUtils.isBlank(sortBy)) {
			sortBy = config.getSortByAlt();
		}

		Location location = locationInfo.getLocation();

		if (location != null) {
			// Locale.US keeps a dot as the decimal separator, and %f gives six decimals, so
			// longitude 23.7275 is sent as "23.727500". x carries the longitude and y the
			// latitude.
			params.put("x", String.format(Locale.US, "%f", location.getLongitude()));
			params.put("y", String.format(Locale.US, "%f", location.getLatitude()));
			params.put("isGeolocated", isGeolocated ? "1" : "0");
			sentCoordinates = isGeolocated;
		}

		Address address = locationInfo.getAddress();

		if (address != null) {
			// defaultString turns a null municipality or prefecture into an empty string, so both
			// keys are sent whenever an address exists.
			params.put("dimos", StringUtils.defaultString(address.getMunicipality()));
			params.put("nomos", StringUtils.defaultString(address.getPrefecture()));
		}

		params.put("range", String.format(Locale.US, "%d", config.getSearchRangeInKm()));
		params.put("sortBy", sortBy);
		params.put("sortDir", config.getSortDir());
		params.put("start", String.format(Locale.US, "%d", start));
		params.put("limit", String.format(Locale.US, "%d", pageSize));

		if (seed > 0)
			params.put("seed", String.valueOf(seed));

		params.put("who", query);

		JsonResponse jResponse = apiClient.executeRequest(serverUrl, params, "WhitePages", "getList", sentCoordinates ? "geolocated" : "");
		if (jResponse.isSuccess()) {
			JSONArray array = jResponse.getRows();
			// Rows are parsed in order. The total is read from the response and is not derived
			// from the number of rows.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				results.add(WPEntry.fromJson(obj));
			}
			total = jResponse.getTotal();
		}

		return new Pair<List<WPEntry>, Long>(results, total);
	}

}
