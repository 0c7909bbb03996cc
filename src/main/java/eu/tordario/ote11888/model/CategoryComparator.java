/*
 * Orders Category objects by description using case-sensitive String.compareTo, so "Zoo" sorts
 * before "apple" ('Z' is 90, 'a' is 97).
 */
package eu.tordario.ote11888.model;

import java.util.Comparator;

class CategoryComparator implements Comparator {
    public int compareCategories(Category lhs, Category rhs) {
        return lhs.getDescription().compareTo(rhs.getDescription());
    }

    @Override
    public int compare(Object first, Object second) {
        // The raw-type compare casts both arguments, so anything that is not a Category throws
        // ClassCastException.
        return compareCategories((Category) first, (Category) second);
    }
}
