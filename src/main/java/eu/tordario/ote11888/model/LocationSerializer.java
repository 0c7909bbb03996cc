/*
 * Converts an Android Location to and from JSON, and gives value equality over a wrapped Location.
 * fromJson is static and builds a new Location, while toJson, equals and hashCode work on the
 * wrapped instance. Equality and hashing use the same five fields, so the equals and hashCode
 * contract holds. elapsedRealtimeNanos is written and read but plays no part in equality, so two
 * locations differing only in it compare equal.
 */
package eu.tordario.ote11888.model;

import android.annotation.SuppressLint;
import android.location.Location;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import eu.tordario.ote11888.app.SdkVersions;

class LocationSerializer {
    /**
     * The Location is held as given, so later changes to it change what toJson writes and how this
     * object compares.
     */
    final Location location;

    public LocationSerializer(Location location) {
        this.location = location;
    }

    /**
     * provider, accuracy, latitude, longitude and time are required; when SUPPORTS_JELLY_BEAN_MR1 is
     * set, elapsedRealtimeNanos is required too, so JSON written without it fails with
     * JSONException.
     */
    @SuppressLint("NewApi")
    public static Location fromJson(JSONObject source) throws JSONException {
        Location loc = new Location(source.getString("provider"));
        // Location stores accuracy as a float, so the double read from JSON is narrowed back to
        // float.
        loc.setAccuracy((float) source.getDouble("accuracy"));
        loc.setLatitude(source.getDouble("latitude"));
        loc.setLongitude(source.getDouble("longitude"));
        loc.setTime(source.getLong("time"));

        // elapsedRealtimeNanos only exists on newer platform versions
        if (SdkVersions.SUPPORTS_JELLY_BEAN_MR1) {
            loc.setElapsedRealtimeNanos(source.getLong("elapsedRealtimeNanos"));
        }

        return loc;
    }

    /**
     * Lint's newer-API warning is suppressed because the only newer call runs behind the SDK flag.
     */
    @SuppressLint("NewApi")
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        // These keys match the ones fromJson reads, so the output can be fed back to fromJson on
        // the same platform level.
        result.put("accuracy", location.getAccuracy());
        result.put("latitude", location.getLatitude());
        result.put("longitude", location.getLongitude());
        result.put("provider", location.getProvider());
        result.put("time", location.getTime());

        if (SdkVersions.SUPPORTS_JELLY_BEAN_MR1) {
            result.put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == this.getClass()) {
                LocationSerializer other = (LocationSerializer) obj;

                result = new EqualsBuilder()
                        .append(location.getAccuracy(), other.location.getAccuracy())
                        .append(location.getLatitude(), other.location.getLatitude())
                        .append(location.getLongitude(), other.location.getLongitude())
                        .append(location.getProvider(), other.location.getProvider())
                        .append(location.getTime(), other.location.getTime())
                        .isEquals();
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd constants. It starts at 5381, and for each appended field it
        // multiplies the running total by 33 and adds that field's hash.
        return new HashCodeBuilder(5381, 33)
                .append(location.getAccuracy())
                .append(location.getLatitude())
                .append(location.getLongitude())
                .append(location.getProvider())
                .append(location.getTime())
                .toHashCode();
    }
}
