/*
 * Settings for yellow-pages features from the yellowPages section: list and direct-query URLs with
 * paging, radius and sort keys, what's-near options, autocomplete, recent-query and favorite
 * limits, detail and review URLs, a list of useful Category objects and a list of what's-near
 * category ids. Only maxResults and whatsNearShowResultCountUpTo are optional. Every other key
 * throws JSONException when absent, which aborts AppConfig.load.
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowPagesConfig {
    final AppConfig owner;
    /**
     * Both lists are returned directly by their getters, so changes made by one caller are seen by
     * every later reader of this config.
     */
    private List<Category> usefulCategories;
    private List<Long> whatsNearCategoryIds;

    private String listUrl;
    private int listPageSize;
    private int maxResults;
    private int searchRangeInKm;
    private String sortBy;
    private String sortDir;
    private String sortByAlt;
    private String directQueryUrl;
    private String whatsNearUrl;
    private int whatsNearShowResultCountUpTo;
    private int maxRecentQueries;
    private int minChars;
    private String autoCompleteUrl;
    private int maxFavorites;
    private String detailUrl;
    private String reviewsUrl;
    private boolean whatsNearAllowLocationChange;

    protected YellowPagesConfig(AppConfig owner) {
        this.owner = owner;

        // Even the placeholder creates empty lists, so the list getters return an empty list
        // rather than null before load.
        usefulCategories = new ArrayList();
        whatsNearCategoryIds = new ArrayList();
    }

    protected YellowPagesConfig(AppConfig owner, JSONObject source) throws JSONException {
        this.owner = owner;

        listUrl = source.getString("listUrl");
        listPageSize = source.getInt("listPageSize");
        searchRangeInKm = source.getInt("searchRangeInKm");
        sortBy = source.getString("sortBy");
        sortByAlt = source.getString("sortByAlt");
        sortDir = source.getString("sortDir");
        // optInt yields 0 for a missing or non-numeric value, so this limit and
        // whatsNearShowResultCountUpTo may be 0 when their keys are absent.
        maxResults = source.optInt("maxResults");
        directQueryUrl = source.getString("directQueryUrl");
        whatsNearAllowLocationChange = source.getBoolean("whatsNearAllowLocationChange");
        whatsNearUrl = source.getString("whatsNearUrl");
        whatsNearShowResultCountUpTo = source.optInt("whatsNearShowResultCountUpTo");

        minChars = source.getInt("minChars");
        autoCompleteUrl = source.getString("autoCompleteUrl");
        maxRecentQueries = source.getInt("maxRecentQueries");
        maxFavorites = source.getInt("maxFavorites");
        detailUrl = source.getString("detailUrl");
        reviewsUrl = source.getString("reviewsUrl");

        usefulCategories = new ArrayList();
        // Each element must be a JSON object for Category.fromJson; one bad element throws and
        // aborts the whole section.
        JSONArray usefulCategoriesJson = source.getJSONArray("usefulCategories");
        int count = usefulCategoriesJson.length();
        for (int i = 0; i < count; i++) {
            usefulCategories.add(Category.fromJson(usefulCategoriesJson.getJSONObject(i)));
        }

        whatsNearCategoryIds = new ArrayList();
        // Elements are read as longs, so an array [12, 40] gives the ids 12L and 40L.
        JSONArray whatsNearCategoriesJson = source.getJSONArray("whatsNearCategories");
        // count is reused from the first loop and reset here for the second array.
        count = whatsNearCategoriesJson.length();
        for (int i = 0; i < count; i++) {
            whatsNearCategoryIds.add(whatsNearCategoriesJson.getLong(i));
        }
    }

    public List<Category> getUsefulCategories() {
        return usefulCategories;
    }

    public List<Long> getWhatsNearCategoryIds() {
        return whatsNearCategoryIds;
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

    public String getDirectQueryUrl() {
        return directQueryUrl;
    }

    public String getWhatsNearUrl() {
        return whatsNearUrl;
    }

    public int getWhatsNearShowResultCountUpTo() {
        return whatsNearShowResultCountUpTo;
    }

    public int getMaxRecentQueries() {
        return maxRecentQueries;
    }

    public int getMinChars() {
        return minChars;
    }

    public String getAutoCompleteUrl() {
        return autoCompleteUrl;
    }

    public int getMaxFavorites() {
        return maxFavorites;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getReviewsUrl() {
        return reviewsUrl;
    }
}
