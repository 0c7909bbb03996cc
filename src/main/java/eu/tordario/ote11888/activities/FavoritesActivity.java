/*
 * Shows the user's favorite categories as a list that can be dragged, and opens a listing search
 * for a tapped category at the current location. An action mode, started from the edit item or a
 * long press, turns on dragging, sorting and removal through setEditMode, and finishEditMode turns
 * them off. Categories picked elsewhere arrive in onCategorySelected and are appended unless one
 * with the same description is already present. The drag, drop and remove listeners are attached
 * in onResume and detached in onPause, which writes the list's current order back through
 * FavoriteCategories.
 */
package eu.tordario.ote11888.activities;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.DeletableCategoryAdapter;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.search.CategoryPickListener;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.widget.SpinnerEx;
import eu.tordario.ote11888.widget.dragsortlistview.DragListener;
import eu.tordario.ote11888.widget.dragsortlistview.DragSortController;
import eu.tordario.ote11888.widget.dragsortlistview.DragSortListView;
import eu.tordario.ote11888.widget.dragsortlistview.DropListener;
import eu.tordario.ote11888.widget.dragsortlistview.RemoveListener;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Gives its location spinner to LocationSpinnerActivity through getSpinner, and reads the chosen
 * location back with getLocation.
 */
@ContentView(R.layout.activity_favorites)
public class FavoritesActivity extends LocationSpinnerActivity
	implements CategoryPickListener {
	
	private static final String logTag = ClassNames.getSimpleTag(FavoritesActivity.class);

	private static final String stateKeyPrefix = "STATE" + logTag;
	
	private static final String editModeKey = stateKeyPrefix + ".EditMode";
	
	@javax.inject.Inject AppConfig appConfig;	
	@InjectView(R.id.spinner) private SpinnerEx locationSpinner;
	@javax.inject.Inject private FavoriteCategories favoritesService;
	@javax.inject.Inject AnalyticsTracker analyticsTracker;
	BackupManager backupManager;
	
	private MenuItem editMenuItem;
	/**
	 * Non-null while the edit action mode is active; onCategorySelected invalidates it after an
	 * add.
	 */
	ActionMode actionMode;
	private boolean editMode = false;
	
	/**
	 * These listeners are created once for each activity, attached to the list in onResume and
	 * detached in onPause.
	 */
	private DragListener dragListener = new FavoriteDragListener(this);

	private DropListener dropListener = new FavoriteReorderListener(this);

	private RemoveListener removeListener = new FavoritesRemoveListener(this);
	
	/**
	 * Keeps the started mode so that later additions can refresh it, then turns edit mode on.
	 */
	public void onActionModeStarted(ActionMode mode) {
		actionMode = mode;	
		setEditMode(true);
	}	
	
	/**
	 * Switches dragging, sorting, removal and the adapter's delete markers together. Each step is
	 * skipped when the list or its float-view controller is null, so the markers change only when
	 * both exist.
	 */
	private void setEditMode(boolean enabled) {
		editMode = enabled;		
		
		DragSortListView listView = (DragSortListView)getListView();
		if (listView != null) {
			listView.setDragEnabled(enabled);
			DragSortController floatViewManager = listView.getFloatViewManager();
			if (floatViewManager != null) {
				floatViewManager.setSortEnabled(enabled);
				floatViewManager.setRemoveEnabled(enabled);
				DeletableCategoryAdapter adapter = (DeletableCategoryAdapter)getListAdapter();
				adapter.setDeleteVisible(enabled);
			}
		}
	}
	
	/**
	 * Clears the stored mode before edit mode is turned off, so later additions no longer
	 * invalidate a mode that has ended.
	 */
	final void finishEditMode() {	
		actionMode = null;	
		setEditMode(false);		
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected SpinnerEx getSpinner() {
		return locationSpinner;
	}

	/**
	 * Outside edit mode, a long press starts the action mode and consumes the event; in edit mode
	 * it returns false.
	 */
	@Override
	protected boolean onListItemLongClick(ListView l, View v, int position, long id) {
		if (!editMode) {
			startActionMode(new FavoritesActionModeCallback(this));
			return true;
		}
		return false;
	}	

	@Override
	public void onCategorySelectionCancelled(AdapterView<?> parent) {
	}	

	@SuppressWarnings("unchecked")
	@Override
	public void onCategorySelected(AdapterView<?> parent, View view, int position, long id) {
		
		// The picked category is read from the picker's own adapter, not from this list.
		Category category = (Category)parent.getAdapter().getItem(position);		
		
		DeletableCategoryAdapter adapter = (DeletableCategoryAdapter)getListAdapter();
		
		// Ignore categories that are already in the favorites
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getDescription().equals(category.getDescription())) {
				return;
			}
		}
		
		// Added favorites have useCategoryId set to false, so tapping one searches by description
		// text instead of by category (see onListItemClick).
		category.setUseCategoryId(false);
		adapter.add(category);			
		// Re-runs onPrepareActionMode so the add item reflects the larger list.
		if (actionMode != null) {
			actionMode.invalidate();
		}
		
		ListView listView = getListView();
		// The scroll that shows the new last row is posted to run 500 ms later instead of at once.
		listView.postDelayed(new FavoritesScrollToBottomRunnable(this, listView), 500);
		analyticsTracker.trackEvent("Favorites", "add", "from_favorites", 0);
				
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		backupManager = new BackupManager(getApplicationContext());
				
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		
		if (savedInstanceState != null) {
			editMode = savedInstanceState.getBoolean(editModeKey);
		} 
			
		// The list is loaded from the favorites service on every creation; changes are saved back
		// in onPause.
		List<Category> favorites = favoritesService.getCategories();
		
		setListAdapter(new DeletableCategoryAdapter(this, R.layout.list_item_favorite, android.R.id.text1, favorites));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getSupportMenuInflater().inflate(R.menu.favorites, menu);	    
	    editMenuItem = menu.findItem(R.id.action_edit);
	    return true;
	}

	/**
	 * Taps do nothing in edit mode. A search starts only with a usable location and a network
	 * connection. A category with useCategoryId is searched by category; others are searched by
	 * description text, with free text off and recent use on.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (!editMode) {
			LocationInfo location = getLocation();
			// Location type 2: still refreshing, -1: unavailable
			if (location == null || location.getType() == 2) {
				Toast.makeText(this, R.string.location_toast_refreshing, Toast.LENGTH_SHORT).show();
			} else if (location.getType() == -1) {
				Toast.makeText(this, R.string.location_toast_unavalaible, Toast.LENGTH_SHORT).show();
			} else {							
				if (AppUtils.hasNetworkConnection(this, true))
				{
					final Category category = (Category)l.getAdapter().getItem(position);
					final Intent intent = new Intent(this, YPItemListActivity.class)
						 .putExtra(YPItemListActivity.EXTRA_LOCATION, location);
					if (category.isUseCategoryId()) {
						intent.putExtra(YPItemListActivity.EXTRA_CATEGORY, category);
					} else {
						intent.putExtra(YPItemListActivity.EXTRA_WHAT, category.getDescription())
							  .putExtra(YPItemListActivity.EXTRA_FREE_TEXT, false)
							  .putExtra(YPItemListActivity.EXTRA_USE_RECENT, true);
					}
					startActivityForResult(intent, 0);						 
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
	    if (!super.onOptionsItemSelected(item))
	    { 	  
			switch (item.getItemId())
			{
		        case R.id.action_edit: 
		        	startActionMode(new FavoritesActionModeCallback(this));
		        	break;
		        default:
		        	handled = false;
		        	break;
			}
	    } 
	    return handled;
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The listeners are detached first, and then every row is read back in its current
		// on-screen order, so drags and removals are saved.
		DragSortListView listView = (DragSortListView)getListView();
		listView.setDragListener(null);
		listView.setDropListener(null);
		listView.setRemoveListener(null);
		
		List<Category> categories = new ArrayList<Category>();
		for (int i = 0; i < listView.getCount(); i++) {
			categories.add((Category) listView.getItemAtPosition(i));
		}
		favoritesService.saveCategories(categories);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		
		DragSortListView listView = (DragSortListView)getListView();
		listView.setDragListener(dragListener);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		// Reapplies edit state to the list after the listeners are attached. The action mode is
		// restarted only when editMenuItem is non-null, that is, after onCreateOptionsMenu has
		// run.
		setEditMode(editMode);
		if (editMode && editMenuItem != null) {
			startActionMode(new FavoritesActionModeCallback(this));
		}
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Edit mode is never carried over to the recreated activity
		outState.putBoolean(editModeKey, false);
	}
	
	
}
