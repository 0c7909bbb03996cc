/*
 * Holds the reverse-geocoding URL, a required string in the geolocation section. The owner-only
 * constructor leaves it null until AppConfig.load swaps in a parsed instance.
 */
package eu.tordario.ote11888.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GeolocationConfig {
    final AppConfig owner;

    private String reverseGeocodeUrl;

    protected GeolocationConfig(AppConfig owner) {
        this.owner = owner;
    }

    protected GeolocationConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        reverseGeocodeUrl = source.getString("reverseGeocodeUrl");
    }

    public String getReverseGeocodeUrl() {
        return reverseGeocodeUrl;
    }
}
