/*
 * Callback that YPCategoryTask invokes on the tagged fragment, or else the activity, to hand back
 * its group.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.CategoryGroup;

/**
 * Receives the CategoryGroup from YPCategoryTask, with the matching categories added.
 */
public interface YPCategoryListener {
	void onCategoryResult(CategoryGroup result);
}
