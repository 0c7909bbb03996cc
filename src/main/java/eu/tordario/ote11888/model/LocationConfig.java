/*
 * Location search settings from the location section of the configuration: minimum typed
 * characters, autocomplete and geocode URLs, and a cap on recent entries. All four keys are
 * required, so a missing one makes AppConfig.load fail. The owner-only constructor leaves the
 * fields null or zero.
 */
package eu.tordario.ote11888.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationConfig {
    final AppConfig owner;

    private int minChars;
    private String autoCompleteUrl;
    private String geocodeUrl;
    private int maxRecentEntries;

    protected LocationConfig(AppConfig owner) {
        this.owner = owner;
    }

    protected LocationConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        minChars = source.getInt("minChars");
        autoCompleteUrl = source.getString("autoCompleteUrl");
        geocodeUrl = source.getString("geocodeUrl");
        maxRecentEntries = source.getInt("maxRecentEntries");
    }

    public int getMinChars() {
        return minChars;
    }

    public String getAutoCompleteUrl() {
        return autoCompleteUrl;
    }

    public String getGeocodeUrl() {
        return geocodeUrl;
    }

    public int getMaxRecentEntries() {
        return maxRecentEntries;
    }
}
