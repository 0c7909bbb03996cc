/*
 * Action-mode callback offering a single action that adds the selected category to the favorites.
 * onCreateActionMode creates the menu item, onPrepareActionMode enables it only while the category
 * is not yet a favorite, and onActionItemClicked stores the category, closes the mode, shows a
 * confirmation toast and records an analytics event.
 */
package eu.tordario.ote11888.activities;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.Category;

import org.holoeverywhere.widget.Toast;

final class FavoriteActionModeCallback implements ActionMode.Callback {

  private final Category category;
  final YPCatalogActivity activity;

  public FavoriteActionModeCallback(final YPCatalogActivity activity, final Category category) {
    this.activity = activity;
    this.category = category;
  }

  @Override
  public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
    // The only item is added through Menu.add(int), which gives it order 0, so the order alone
    // identifies it.
    switch (item.getOrder()) {
      case 0:
        category.setUseCategoryId(false);
        activity.categoryService.addFavorite(category);
        mode.finish();
        final String message = activity.getString(
            R.string.favorites_action_mode_add_toast, category.getDescription());

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        activity.analytics.trackEvent("Favorites", "add", "from_ypcatalog", 0L);
        break;
      default:
        // Any other item returns false, leaving the click unhandled.
        return false;
    }
    return true;
  }

  @Override
  public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
    mode.setTitle(R.string.favorites_action_mode_category_title);
    menu.add(R.string.action_add)
        .setIcon(R.drawable.ic_action_add)
        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS |
            MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    return true;
  }

  @Override
  public void onDestroyActionMode(final ActionMode mode) {
  }

  @Override
  public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
    menu.getItem(0).setEnabled(activity.categoryService.isNotFavorite(category));
    return true;
  }

};
