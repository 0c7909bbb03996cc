/*
 * Drives the favorites edit action mode. Creating the mode sets its title, adds a single add item
 * and tells the activity the mode has started. Preparing the mode enables that item only while the
 * list holds fewer entries than the configured favorites maximum, and a click opens a category
 * dialog. The dialog is kept so that destroying the mode can dismiss it before the activity leaves
 * edit mode.
 */
package eu.tordario.ote11888.activities;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.search.CategoryDialog;

final class FavoritesActionModeCallback implements ActionMode.Callback
{
    final FavoritesActivity activity;
    /**
     * Assigned on each add click and reset to null on destroy; it is null while no dialog has been
     * opened.
     */
    private CategoryDialog dialog;

    FavoritesActionModeCallback(FavoritesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        dialog = new CategoryDialog();
        dialog.show(activity);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.setTitle(R.string.favorites_action_mode_edit_title);

        menu.add(R.string.action_add) //
                .setIcon(R.drawable.ic_action_add) //
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        activity.onActionModeStarted(mode);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        activity.finishEditMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Item 0 is the add item created in onCreateActionMode; with a maximum of 10, a list of 10
        // disables it and a list of 9 enables it.
        menu.getItem(0).setEnabled(activity.getListView().getCount() < activity.appConfig.getYellowPagesConfig().getMaxFavorites());
        return true;
    }
}
