/*
 * Action mode for a category on the useful screen, offering one add-to-favorites item. The item
 * stays enabled only while categoryService reports the category as not a favorite. Tapping it
 * flags the category to use its ID, saves it as a favorite, ends the mode, shows a toast with the
 * category's description and records an analytics add event labelled "from_useful".
 */
package eu.tordario.ote11888.activities;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.Category;

import org.holoeverywhere.widget.Toast;

final class UsefulCategoryActionModeCallback implements ActionMode.Callback
{
    final UsefulActivity activity;
    private final Category category;

    public UsefulCategoryActionModeCallback(UsefulActivity activity, Category category)
    {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        boolean consume = false;
        // menu.add gives the single add item order 0, so case 0 is that item and any other order
        // returns false.
        switch (item.getOrder())
        {
            case 0:
                // Set before addFavorite so the category is flagged when it is handed over.
                this.category.setUseCategoryId(true);
                activity.categoryService.addFavorite(category);
                mode.finish();
                String msg = activity.getString(R.string.favorites_action_mode_add_toast, this.category.getDescription());
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                activity.analytics.trackEvent("Favorites", "add", "from_useful", 0);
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
        // Checked each time the mode is prepared, so adding the favorite disables the item on the
        // next preparation.
        menu.getItem(0).setEnabled(activity.categoryService.isNotFavorite(category));
        return true;
    }
}
