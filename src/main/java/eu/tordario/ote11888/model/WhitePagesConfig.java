/*
 * Settings for white-pages listing and search from the whitePages section: list URL and page size,
 * search radius in kilometres, primary and alternate sort keys with a sort direction, a minimum
 * character count and a result cap. Every key except maxResults is required. The owner-only
 * constructor leaves all fields null or zero.
 */
package eu.tordario.ote11888.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WhitePagesConfig {
    final AppConfig owner;

    private String listUrl;
    private int listPageSize;
    private int searchRangeInKm;
    private String sortBy;
    private String sortDir;
    private String sortByAlt;
    private int minChars;
    private int maxResults;

    protected WhitePagesConfig(AppConfig owner) {
        this.owner = owner;
    }

    protected WhitePagesConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        listUrl = source.getString("listUrl");
        listPageSize = source.getInt("listPageSize");
        searchRangeInKm = source.getInt("searchRangeInKm");
        sortBy = source.getString("sortBy");
        sortByAlt = source.getString("sortByAlt");
        sortDir = source.getString("sortDir");
        // Optional: a missing or non-numeric maxResults reads as 0 instead of failing the load.
        maxResults = source.optInt("maxResults");
        minChars = source.getInt("minChars");
    }

    public String getListUrl() {
        return listUrl;
    }

    public int getListPageSize() {
        return listPageSize;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getSearchRangeInKm() {
        return searchRangeInKm;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSortDir() {
        return sortDir;
    }

    public String getSortByAlt() {
        return sortByAlt;
    }

    public int getMinChars() {
        return minChars;
    }
}
