package eu.tordario.ote11888.services;

import android.location.Location;

import javax.inject.Inject;
import eu.tordario.ote11888.model.Address;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.LocationInfo;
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

/**
 * Service for calling the Geolocation back-end
 */
public class GeolocationService {
    private static final String TAG = ClassNames.getSimpleTag(GeolocationService.class);

    /**
     * Both caches hold up to 50 entries and are shared by all instances. Each cache is locked on
     * itself.
     */
    private static final android.support.v4.util.LruCache<String, List<LocationInfo>> listCache = new android.support.v4.util.LruCache<String, List<LocationInfo>>(50);

    private static final android.support.v4.util.LruCache<String, LocationInfo> locationCache = new android.support.v4.util.LruCache<String, LocationInfo>(50);

    @Inject
    ApiRequestClient apiClient;

    @Inject
    AppConfig serverConfig;

    /**
     * Clears location search list cache
     */
    public static void clearListCache() {
        synchronized (listCache) {
            listCache.evictAll();
        }
    }

    /**
     * Clears the location details cache
     */
    public static void clearLocationCache() {
        synchronized (locationCache) {
            locationCache.evictAll();
        }
    }

    private static String listKey(String query, boolean freeText) {
        // The suffix keeps plain and free-text lookups of the same query apart, e.g. "Athens" and
        // "Athens (freetext)".
        return query + (freeText ? " (freetext)" : "");
    }

    private static String locationKey(LocationInfo locationInfo) {
        Location location = locationInfo.getLocation();
        // Coordinates are rounded to thousandths of a degree. Longitude 23.72749 and latitude
        // 37.98381 give "23727/37984", so nearby fixes share one cached address.
        long longitude = Math.round(1000 * location.getLongitude());
        long latitude = Math.round(1000 * location.getLatitude());
        return longitude + "/" + latitude;
    }

    /**
     * Submits a location information and retrieves a complete address
     * @param locationInfo the incomplete address
     * @return an instance of LocationInfo with complete address details, or null if the request failed
     * @throws IOException when it cannot reach the API
     */
    public LocationInfo reverseGeocode(LocationInfo locationInfo) throws IOException, JSONException {
        final String key = locationKey(locationInfo);
        synchronized (locationCache) {
            LocationInfo result = locationCache.get(key);
            if (result != null)
                return result;
        }
        // cache miss, have to fetch
        URL url = new URL(serverConfig.getGeolocationConfig().getReverseGeocodeUrl());

        Map<String, String> parameters = new HashMap<String, String>();
        // Locale.US keeps a dot as the decimal separator whatever the device locale. x is
        // longitude and y is latitude.
        parameters.put("x", String.format(Locale.US, "%f", locationInfo.getLocation().getLongitude()));
        parameters.put("y", String.format(Locale.US,"%f", locationInfo.getLocation().getLatitude()));

        JsonResponse response = apiClient.executeRequest(url, parameters, "Geolocation", "reverseGeolocate");

        if (response.isSuccess()) {
            JSONObject result = response.getObject();
            LocationInfo retInfo = new LocationInfo(locationInfo.getType(), true, locationInfo.getLocation(),
                    Address.fromJson(result));
            synchronized (locationCache) {
                locationCache.put(key, retInfo);
            }
            return retInfo;
        } else {
            // Failures are not cached, so the next call retries.
            return null;
        }
    }

    /**
     * Submits a free-text query to the geolocation API
     * @param query free text description of address
     * @param extended whether to use the free-text lookup
     * @return a list of locations matching the query
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public List<LocationInfo> geocode(String query, boolean extended) throws IOException, JSONException {
        List<LocationInfo> items = new ArrayList<LocationInfo>();

        if (StringUtils.isEmpty(query))
            return items;

        // first check the cache
        String key = listKey(query, extended);
        synchronized (listCache) {
            List<LocationInfo> result = listCache.get(key);
            if (result != null)
                return new ArrayList<LocationInfo>(result);
        }

        URL url = extended ? new URL(serverConfig.getLocationConfig().getAutoCompleteUrl()) : new URL(serverConfig.getLocationConfig().getGeocodeUrl());

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("query", query);

        JsonResponse response = apiClient.executeRequest(url, parameters, "Geolocation", "geolocate");

        if (response.isSuccess()) {
            JSONArray results = response.getArray();

            for (int i = 0; i < results.length(); i++)
                items.add(LocationInfo.fromJson(results.getJSONObject(i)));
            synchronized (listCache) {
                // A copy is stored so that later changes to the returned list do not reach the
                // cache. A failed response is not cached and returns an empty list.
                listCache.put(key, new ArrayList<LocationInfo>(items));
            }
        }

        return items;
    }
}
