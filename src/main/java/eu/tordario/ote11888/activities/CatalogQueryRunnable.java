/*
 * Defers a catalog category query: running it starts the given task on a CategoryGroup made from
 * the stored keyword.
 */
package eu.tordario.ote11888.activities;

import eu.tordario.ote11888.model.CategoryGroup;
import eu.tordario.ote11888.tasks.YPCategoryTask;

class CatalogQueryRunnable implements Runnable {

  final YPCatalogActivity activity;
  private final YPCategoryTask task;
  private final String keyword;

  CatalogQueryRunnable(final YPCatalogActivity activity, final YPCategoryTask task,
      final String keyword) {
    this.activity = activity;
    this.task = task;
    this.keyword = keyword;
  }

  @Override
  public void run() {
    // A new group is built on each run, so running twice sends two separate groups.
    task.execute(new CategoryGroup(keyword));
  }

}
