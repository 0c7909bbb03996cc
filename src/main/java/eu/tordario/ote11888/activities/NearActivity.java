/*
 * Lists yellow-pages categories with result counts around the location picked in an inherited
 * location spinner. A spinner selection, or a reverse-geolocation result while the activity is
 * active, calls queryIfNeeded, which starts a YPCategoryLookupTask and records the location as
 * pending. onCategoryLookupResult fills the list only if the result matches that pending location,
 * and then marks the location as resolved. Both locations, the flags and the listed categories are
 * saved and restored across recreation. Once a location is resolved, tapping a category records a
 * recent query and opens the item list, while a long press starts an action mode.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CategoryCountAdapter;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationCategories;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.tasks.YPCategoryLookupListener;
import eu.tordario.ote11888.tasks.YPCategoryLookupTask;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_near)
public class NearActivity extends LocationSpinnerActivity implements
		YPCategoryLookupListener {

	private static final String TAG = ClassNames.getSimpleTag(NearActivity.class);

	private static final String stateKeyPrefix = "STATE" + TAG;

	private static final String stateResultsLocationKey = stateKeyPrefix
			+ ".ResultsLocation";
	private static final String stateQueryLocationKey = stateKeyPrefix
			+ ".QueryLocation";
	private static final String stateQueryPendingKey = stateKeyPrefix
			+ ".QueryPending";
	private static final String stateQueryResultsKey = stateKeyPrefix
			+ ".QueryResults";
	private static final String stateHasLoadedResultsKey = stateKeyPrefix
			+ ".HasLoadedResults";

	@Inject
	private AppConfig model;
	
	@Inject private YellowPagesService yellowPagesService;

	@Inject
	FavoriteCategories categoryService;

	@InjectView(R.id.spinner)
	private SpinnerEx locationSpinner;

	@InjectView(R.id.progress)
	private View progress;

	@InjectView(android.R.id.empty)
	private View empty;

	@Inject
	AnalyticsTracker analytics;

	/**
	 * Location whose categories the list currently shows; null until a lookup has completed or
	 * been restored.
	 */
	private LocationInfo resolvedLocation = null;
	/**
	 * Location of the lookup still in flight; null when none is running.
	 */
	private LocationInfo pendingLocation = null;

	private boolean queryPending = false;
	/**
	 * Set once any result has arrived; onCreate uses it to decide whether to start in the progress
	 * state.
	 */
	private boolean hasLoadedResults = false;

	@Override
	protected SpinnerEx getSpinner() {
		return locationSpinner;
	}

	@Override
	public void onLocationSelected(AdapterView<?> parent, View view,
			int position, long id) {
		super.onLocationSelected(parent, view, position, id);
		queryIfNeeded(getLocation());
	}

	@Override
	public void onReverseGeolocationResult(LocationInfo location) {
		super.onReverseGeolocationResult(location);
		if (isActive()) {
			queryIfNeeded(getLocation());
		}
	}

	@Override
	public void onCategoryLookupResult(LocationCategories result) {
		// Results for any location other than the latest pending one are dropped, so a slow answer
		// for an earlier selection cannot replace a newer one.
		if (!result.getLocation().equals(pendingLocation)) {
			Log.d(TAG, "Ignoring expired query");
			return;
		}

		List<Category> newCategories = result.getCategories();
		CategoryCountAdapter adapter = (CategoryCountAdapter) getListAdapter();
		// Change notifications are paused while the list is rebuilt, so the view refreshes once,
		// at the explicit notifyDataSetChanged.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for (Category entry : newCategories) {
			adapter.add(entry);
		}
		adapter.notifyDataSetChanged();

		queryPending = false;
		// The pending location becomes the resolved one, which stops queryIfNeeded from repeating
		// the lookup for it.
		resolvedLocation = pendingLocation;
		pendingLocation = null;
		hasLoadedResults = true;

		updateListVisibility();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Stays empty unless state is restored, so a fresh activity starts with no categories.
		ArrayList<Category> restoredEntries = new ArrayList<Category>();

		if (savedInstanceState != null) {
			resolvedLocation = savedInstanceState
					.getParcelable(stateResultsLocationKey);
			pendingLocation = savedInstanceState
					.getParcelable(stateQueryLocationKey);
			queryPending = savedInstanceState.getBoolean(stateQueryPendingKey);
			hasLoadedResults = savedInstanceState
					.getBoolean(stateHasLoadedResultsKey);

			restoredEntries = savedInstanceState
					.getParcelableArrayList(stateQueryResultsKey);
		}

		CategoryCountAdapter adapter = new CategoryCountAdapter(this,
				R.layout.list_item_near_category, android.R.id.text1,
				restoredEntries, model.getYellowPagesConfig()
						.getWhatsNearShowResultCountUpTo());
		setListAdapter(adapter);

		// Until some result has loaded, the screen starts in the progress state.
		if (!hasLoadedResults) {
			showProgress();
		}
	}

	/**
	 * Starts a category lookup for the location unless it is already pending
	 * or resolved. Returns false only when there is no network connection.
	 */
	private boolean queryIfNeeded(LocationInfo location) {
		// Null locations, locations without coordinates, and types other than 0 and 1 start
		// nothing and still return true; the click handler treats type 2 as refreshing and type -1
		// as unavailable.
		if (location == null || location.getLocation() == null
				|| location.getType() != 1 & location.getType() != 0) {
			return true;
		}

		// Example: with A resolved, selecting A again starts nothing, while selecting B starts a
		// lookup with B pending and A still resolved.
		if ((pendingLocation == null || !pendingLocation.equals(location))
				&& (resolvedLocation == null || !resolvedLocation
						.equals(location))) {
			// Without a connection the empty view is shown and no lookup state changes.
			if (!AppUtils.hasNetworkConnection(this, true)) {
				showEmpty();
				return false;
			}

			new YPCategoryLookupTask(this)
					.execute(new LocationCategories(location));
			queryPending = true;
			pendingLocation = location;
			showProgress();
		}
		return true;
	}

	/**
	 * Shows the list when it has entries and the empty view otherwise; either way the progress
	 * view is hidden.
	 */
	private void updateListVisibility() {
		if (getListAdapter().getCount() > 0) {
			getListView().setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		progress.setVisibility(View.GONE);
	}

	private void showProgress() {
		getListView().setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	private void showEmpty() {
		getListView().setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// With no resolved location, a tap only explains why: a pending query, a location still
		// refreshing (null or type 2), or an unavailable one (type -1). Any other case is only
		// logged.
		if (resolvedLocation == null) {
			if (queryPending) {
				Toast.makeText(this, R.string.near_toast_query_pending,
						Toast.LENGTH_SHORT).show();

			} else {
				LocationInfo location = getLocation();
				if (location == null || location.getType() == 2) {
					Toast.makeText(this, R.string.location_toast_refreshing,
							Toast.LENGTH_SHORT).show();
				} else {
					if (location.getType() == -1) {
						Toast.makeText(this,
								R.string.location_toast_unavalaible,
								Toast.LENGTH_SHORT).show();

					} else {
						Log.e(TAG, "Invalid state, cannot query");
					}
				}
			}
			return;
		}

		if (!AppUtils.hasNetworkConnection(this, true)) {
			return;
		}

		Category query = (Category) l.getAdapter().getItem(position);
		// The resolved location is used, not the spinner's current one, so the opened search
		// matches the counts on screen.
		LocationInfo location = resolvedLocation;
		
		yellowPagesService.addRecentQuery(query, location, getIntent());

		Intent queryIntent = new Intent(this, YPItemListActivity.class);
		queryIntent.putExtra(YPItemListActivity.EXTRA_CATEGORY, query);
		queryIntent.putExtra(YPItemListActivity.EXTRA_LOCATION, location);
		startActivityForResult(queryIntent, 0);
	}

	@Override
	protected boolean onListItemLongClick(ListView l, View v, int position,
			long id) {
		Category category = (Category) l.getItemAtPosition(position);
		startActionMode(new NearCategoryActionModeCallback(this, category));
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending lookup only brings back the progress view and starts nothing new.
		if (pendingLocation != null) {
			showProgress();
			return;
		}

		// Results already shown for a location need no new query on resume.
		if (resolvedLocation != null) {
			return;
		}

		LocationInfo location = getLocation();
		if (location == null) {
			return;
		}

		queryIfNeeded(location);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The adapter's items are copied into an ArrayList because the bundle stores parcelable
		// lists in that type.
		CategoryCountAdapter adapter = (CategoryCountAdapter) getListAdapter();
		ArrayList<Category> entries = new ArrayList<Category>();
		for (int i = 0; i < adapter.getCount(); ++i) {
			entries.add(adapter.getItem(i));
		}

		outState.putParcelable(stateResultsLocationKey, resolvedLocation);
		outState.putParcelable(stateQueryLocationKey, pendingLocation);
		outState.putBoolean(stateQueryPendingKey, queryPending);
		outState.putBoolean(stateHasLoadedResultsKey, hasLoadedResults);
		outState.putParcelableArrayList(stateQueryResultsKey, entries);
	}

}
