/*
 * Applies a finished drag in the favorites list by moving the category from its old index to its
 * new one in the activity's adapter. It then tells the backup manager the data changed and records
 * an analytics event; a drop on the starting index does nothing.
 */
package eu.tordario.ote11888.activities;

import eu.tordario.ote11888.adapter.DeletableCategoryAdapter;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.widget.dragsortlistview.DragReorderListener;

class FavoriteReorderListener implements DragReorderListener {
	final FavoritesActivity activity;

	FavoriteReorderListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReorder(int fromIndex, int toIndex) {
		if (fromIndex != toIndex) {
			DeletableCategoryAdapter adapter = (DeletableCategoryAdapter) activity.getListAdapter();
			Category item = adapter.getItem(fromIndex);
			// Removing first shifts later items down, so toIndex counts positions in the shortened
			// list.
			adapter.remove(item);
			adapter.insert(item, toIndex);

			activity.backupManager.dataChanged();
			activity.analyticsTracker.trackEvent("Favorites", "reorder", "from_favorites", 0L);
		}
	}
}
