/*
 * Deletes a favorite when the drag-sort list reports a removal. It removes the adapter item at
 * that position, refreshes the action mode, flags backup data as changed and logs a delete event.
 */
package eu.tordario.ote11888.activities;

import eu.tordario.ote11888.adapter.DeletableCategoryAdapter;
import eu.tordario.ote11888.widget.dragsortlistview.RemoveListener;

class FavoritesRemoveListener implements RemoveListener
{
    final FavoritesActivity activity;

    FavoritesRemoveListener(FavoritesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRemove(int which)
    {
        DeletableCategoryAdapter listAdapter = (DeletableCategoryAdapter) activity.getListAdapter();
        listAdapter.remove(listAdapter.getItem(which));
        // Invalidating makes the action mode prepare its menu again against the now shorter list.
        activity.actionMode.invalidate();
        activity.backupManager.dataChanged();
        activity.analyticsTracker.trackEvent("Favorites", "delete", "from_favorites", 0);
    }
}
