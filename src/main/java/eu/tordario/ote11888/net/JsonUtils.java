/*
 * Static wrappers over org.json's opt methods. Only optString, optDouble and optStringArray turn a
 * JSON null or an absent key into null, an empty array or the given default; the rest delegate
 * unchanged. parseEntry picks an entry class by a stored type name.
 */
package eu.tordario.ote11888.net;

import eu.tordario.ote11888.model.CompositeEntry;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.YPEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient readers of optional JSON values: an absent key or a JSON null gives null (or the given
 * default) instead of the "null" text or zero that org.json's opt methods give.
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        // isNull is true for both an absent key and a JSON null, which both give the default.
        // Other values, such as numbers, come back as their text.
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static Double optDouble(JSONObject json, String key) {
        if (json.isNull(key))
            return null;
        // optDouble gives NaN for an absent key or an unparsable value, and that maps to null too,
        // so callers must handle a null Double.
        double value = json.optDouble(key);
        return Double.isNaN(value) ? null : value;
    }

    public static long optLong(JSONObject json, String key) {
        return json.optLong(key);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public static JSONArray optArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static JSONObject optObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    /**
     * A single string or an array of strings, as an array; empty when absent.
     */
    public static String[] optStringArray(JSONObject json, String key) {
        // {"tel":"210"} gives ["210"], {"tel":["a","b"]} gives ["a","b"], and an absent or null
        // key gives [].
        if (json.isNull(key))
            return new String[0];
        JSONArray array = json.optJSONArray(key);
        if (array == null)
            return new String[] { json.optString(key) };
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * Reads an entry that an entry's toJson wrote, by the "internalType" it stored; null for any
     * other type.
     */
    public static EntryBase parseEntry(JSONObject json) throws JSONException {
        // The type is matched against simple class names, so renaming WPEntry, YPEntry or
        // CompositeEntry makes JSON stored under the old name parse to null.
        String type = json.optString("internalType");
        if (WPEntry.class.getSimpleName().equals(type))
            return WPEntry.fromJson(json);
        if (YPEntry.class.getSimpleName().equals(type))
            return YPEntry.fromJson(json);
        if (CompositeEntry.class.getSimpleName().equals(type))
            return CompositeEntry.fromJson(json);
        return null;
    }
}
