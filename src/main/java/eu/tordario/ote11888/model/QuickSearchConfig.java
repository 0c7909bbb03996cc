/*
 * Holds the cap on free-text results for quick search, a required integer in the quickSearch
 * section. The owner-only constructor leaves it zero until AppConfig.load replaces the instance.
 */
package eu.tordario.ote11888.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickSearchConfig {
    final AppConfig owner;

    private int maxFreeTextResults;

    protected QuickSearchConfig(AppConfig owner) {
        this.owner = owner;
    }

    protected QuickSearchConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        maxFreeTextResults = source.getInt("maxFreeTextResults");
    }

    public int getMaxFreeTextResults() {
        return maxFreeTextResults;
    }
}
