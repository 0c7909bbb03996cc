package eu.tordario.ote11888.activities;

import eu.tordario.ote11888.model.CategoryGroup;
import eu.tordario.ote11888.tasks.YPCategoryTask;

/**
 * Each run starts a category lookup, with the keyword wrapped in a single CategoryGroup.
 */
class CatalogQueryRunnable implements Runnable {

  final YPCatalogActivity activity;
  private final YPCategoryTask queryService;
  private final String keyword;

  CatalogQueryRunnable(final YPCatalogActivity activity, final YPCategoryTask queryService,
      final String keyword) {
    this.activity = activity;
    this.queryService = queryService;
    this.keyword = keyword;
  }

  @Override
  public void run() {
    queryService.execute(new CategoryGroup[] {new CategoryGroup(keyword)});
  }

}
