/*
 * Caller-identification settings: a service URL and two count limits, all three required in the
 * callerId section of the configuration. The owner-only constructor leaves them null and zero
 * until AppConfig.load replaces the object.
 */
package eu.tordario.ote11888.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdConfig {
    final AppConfig owner;

    private String url;
    private int maxRecentNumbers;
    private int maxNotificationNumbers;

    protected CallerIdConfig(AppConfig owner) {
        this.owner = owner;
    }

    protected CallerIdConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        url = source.getString("url");
        maxRecentNumbers = source.getInt("maxRecentNumbers");
        maxNotificationNumbers = source.getInt("maxNotificationNumbers");
    }

    public String getUrl() {
        return url;
    }

    public int getMaxRecentNumbers() {
        return maxRecentNumbers;
    }

    public int getMaxNotificationNumbers() {
        return maxNotificationNumbers;
    }
}
