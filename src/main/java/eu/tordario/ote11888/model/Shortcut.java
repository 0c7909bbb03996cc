/*
 * A saved shortcut that ties a Category and a LocationInfo to an Intent, with a JSON round trip.
 * The intent is stored as an intent-scheme URI string and parsed back with the same flag. Two
 * shortcuts are equal when their category and location are equal by their own equals; the intent
 * is ignored by equals and hashCode.
 */
package eu.tordario.ote11888.model;

import android.content.Intent;

import java.net.URISyntaxException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class Shortcut {
    private Category category;
    private LocationInfo location;
    private Intent intent;

    /**
     * Used only by fromJson, which sets all three fields.
     */
    private Shortcut() {
    }

    public Shortcut(Category category, LocationInfo location, Intent intent) {
        this.category = category;
        this.location = location;
        this.intent = intent;
    }

    public static Shortcut fromJson(JSONObject source) throws URISyntaxException, JSONException {
        Shortcut result = new Shortcut();

        result.category = Category.fromJson(source.getJSONObject("category"));
        result.location = LocationInfo.fromJson(source.getJSONObject("location"));
        // Throws URISyntaxException when the stored string is not a valid intent URI.
        result.intent = Intent.parseUri(source.getString("intent"), Intent.URI_INTENT_SCHEME);

        return result;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("category", category.toJson());
        result.put("location", location.toJson());
        // Uses the same URI_INTENT_SCHEME flag as parseUri in fromJson, so the stored string can
        // be parsed back.
        result.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == this.getClass()) {
                Shortcut other = (Shortcut) obj;

                result = new EqualsBuilder()
                        .append(this.category, other.category)
                        .append(this.location, other.location)
                        .isEquals();
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(5381, 33)
                .append(this.category)
                .append(this.location)
                .toHashCode();
    }
}
