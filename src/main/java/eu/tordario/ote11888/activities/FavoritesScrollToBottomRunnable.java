/*
 * Scrolls the given list to its end by selecting position getCount(), which is one past the last
 * index.
 */
package eu.tordario.ote11888.activities;

import org.holoeverywhere.widget.ListView;

class FavoritesScrollToBottomRunnable implements Runnable
{
    final FavoritesActivity activity;
    private final ListView listView;

    FavoritesScrollToBottomRunnable(FavoritesActivity activity, ListView listView)
    {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void run()
    {
        listView.setSelection(listView.getCount());
    }
}
