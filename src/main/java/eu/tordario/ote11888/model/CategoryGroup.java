/*
 * Named group of categories. The list starts empty and is handed out live, so callers add
 * categories through getCategories().
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {
    private final String name;
    private final List<Category> categories;

    public CategoryGroup(String name) {
        this.name = name;
        categories = new ArrayList<Category>();
    }

    public String getName() {
        return name;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
