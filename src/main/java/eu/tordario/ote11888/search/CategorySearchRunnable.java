package eu.tordario.ote11888.search;

import eu.tordario.ote11888.model.CategoryGroup;
import eu.tordario.ote11888.tasks.YPCategoryTask;

/**
 * Runs the category query task. Has reference to outer {@link CategoryDialog CategoryDialog}
 * instance.
 */
class CategorySearchRunnable implements Runnable {
	final CategoryDialog dialog;
	private final YPCategoryTask searchTask;
	private final String query;

	CategorySearchRunnable(CategoryDialog dialog, YPCategoryTask searchTask, String query) {
		this.dialog = dialog;
		this.searchTask = searchTask;
		this.query = query;
	}

	@Override
	public void run() {
		searchTask.execute(new CategoryGroup(query));
	}
}
