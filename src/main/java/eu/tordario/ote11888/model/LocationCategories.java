/*
 * Pairs a LocationInfo with categories for that location. The list starts empty and is handed out
 * live, so callers fill it through getCategories().
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

public class LocationCategories {
    private final LocationInfo location;
    private final List<Category> categories;

    public LocationCategories(LocationInfo location) {
        this.location = location;
        categories = new ArrayList<Category>();
    }

    public LocationInfo getLocation() {
        return location;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
