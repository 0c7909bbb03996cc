/*
 * Action mode for a category in quick search, with a single add-to-favorites item. Unlike the
 * nearby and useful variants, it stores the category without setting the category-ID flag. It also
 * enables the item by searching the favorites list for the category. A click adds the favorite,
 * ends the mode, shows a toast with the description and logs "from_quicksearch".
 */
package eu.tordario.ote11888.activities;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.Category;

import org.holoeverywhere.widget.Toast;

final class YPCategoryActionModeCallback implements ActionMode.Callback
{
    final QuickSearchYPCategoryActivity activity;
    private final Category category;

    public YPCategoryActionModeCallback(QuickSearchYPCategoryActivity activity, Category category)
    {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        boolean consume = false;

        // The add item is the only item and has order 0; any other order returns false.
        switch (item.getOrder())
        {
            case 0:
                activity.categoryService.addFavorite(category);
                mode.finish();
                String msg = activity.getString(R.string.favorites_action_mode_add_toast, this.category.getDescription());
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                activity.analytics.trackEvent("Favorites", "add", "from_quicksearch", 0);
                consume = true;
                break;
            default:
                break;
        }

        return consume;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.setTitle(R.string.favorites_action_mode_category_title);

        menu.add(R.string.action_add) //
                .setIcon(R.drawable.ic_action_add) //
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Do nothing
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // contains matches by Category equality, so a category equal to a stored favorite disables
        // the add item.
        menu.getItem(0).setEnabled(!activity.categoryService.getCategories().contains(category));
        return true;
    }
}
