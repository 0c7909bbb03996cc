/*
 * Callback that YPCategoryLookupTask invokes on its activity, if the activity implements it, to
 * hand back the query.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.LocationCategories;

/**
 * Receives the LocationCategories from YPCategoryLookupTask, with the categories found nearby added.
 */
public interface YPCategoryLookupListener {
	void onCategoryLookupResult(LocationCategories result);
}
