/*
 * Shows how many yellow-pages entries of one category, passed in categoryExtra, exist around the
 * current location, as a list of at most one row. startQuery runs a YPQueryTask for the category
 * description, and onQueryResult writes the total count and, for coordinate-based queries, the
 * first entry's distance into the Category before adding it to the CategoryCountAdapter. Tapping
 * the row opens the full YP list with lastQuery as its first page; a long press starts a category
 * action mode. Location, pending state, the result row and the seed are saved and restored across
 * recreation.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CategoryCountAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.model.YPQuery;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.tasks.YPQueryListener;
import eu.tordario.ote11888.tasks.YPQueryTask;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_quick_search_yp_category)
public class QuickSearchYPCategoryActivity extends LocationSpinnerActivity implements YPQueryListener {

	private static final String TAG = ClassNames.getSimpleTag(QuickSearchYPCategoryActivity.class);
	private static final String stateKeyPrefix = "STATE" + TAG;
	private static final String intentKeyPrefix = "INTENT" + TAG;

	private static final String resultsLocationKey = stateKeyPrefix + ".ResultsLocation";
	private static final String resultsQueryKey = stateKeyPrefix + ".ResultsQuery";
	private static final String seedKey = stateKeyPrefix + ".Seed";
	private static final String queryLocationKey = stateKeyPrefix + ".QueryLocation";
	private static final String queryPendingKey = stateKeyPrefix + ".QueryPending";
	private static final String queryResultsKey = stateKeyPrefix + ".QueryResults";
	private static final String hasLoadedResultsKey = stateKeyPrefix + ".HasLoadedResults";

	/**
	 * Must hold a Category; startQuery, onQueryResult and the list all read it without a null
	 * check.
	 */
	public static final String categoryExtra = intentKeyPrefix + ".Category";

	@javax.inject.Inject
	private AppConfig appState;
	@javax.inject.Inject
	private YellowPagesService ypService;

	@javax.inject.Inject
	FavoriteCategories categoryService;
	@javax.inject.Inject
	AnalyticsTracker analytics;

	@InjectView(R.id.spinner)
	private SpinnerEx locationSpinner;
	@InjectView(R.id.progress)
	private View progressView;
	@InjectView(android.R.id.empty)
	private View emptyView;

	/**
	 * lastLocation is the location whose count is shown; pendingLocation is the location of the
	 * query in flight. Only a result matching pendingLocation is accepted.
	 */
	private LocationInfo lastLocation = null;
	private YPQuery lastQuery = null;
	private LocationInfo pendingLocation = null;
	private boolean queryPending = false;
	private boolean hasLoadedResults = false;
	/**
	 * Zero means "not chosen". onCreate replaces it with a non-zero random value that every query
	 * receives and that is saved across recreation.
	 */
	private int seed = 0;

	/* Location (spinner) UI methods */

	@Override
	protected SpinnerEx getSpinner() {
		return locationSpinner;
	}

	@Override
	public void onLocationSelected(AdapterView<?> parent, View view, int pos, long id) {
		super.onLocationSelected(parent, view, pos, id);
		startQuery(getLocation());
	}

	@Override
	public void onReverseGeolocationResult(LocationInfo result) {
		super.onReverseGeolocationResult(result);
		if (isResumed()) {
			// Geolocation results start a query only while the activity is resumed.
			startQuery(getLocation());
		}
	}

	/**
	 * Returns false only when there is no network; skipped or already-handled locations return
	 * true.
	 */
	private boolean startQuery(LocationInfo location) {
		boolean result = false;
		// Only locations with coordinates and type 0 or 1 are queried.
		if (location != null && location.getLocation() != null && (location.getType() == 1 || location.getType() == 0)) {
			if (pendingLocation != null && pendingLocation.equals(location)) {
				result = true; // already running a query for the location
			} else if (lastLocation != null && lastLocation.equals(location)) {
				result = true; // already have results for the location
			} else if (!AppUtils.hasNetworkConnection(this, true)) {
				showEmpty();
			} else {
				Category category = (Category) getIntent().getParcelableExtra(categoryExtra);
				// Searches by the category's description with the yellow-pages page size from
				// config.
				YPQuery query = new YPQuery(location, new ArrayList(), category.getDescription(), false, 0, appState.getYellowPagesConfig().getListPageSize(), null);
				query.setSeed(seed);
				new YPQueryTask(this).execute(query);
				queryPending = true;
				// Replacing pendingLocation makes the result of any older query that is still
				// running fail the check in onQueryResult.
				pendingLocation = location;
				showProgress();
				result = true;
			}
		} else {
			result = true; // nothing to do regarding this location
		}

		return result;
	}

	private void updateResultsView() {
		// The adapter holds at most the one category row, so zero means the query found nothing.
		if (getListAdapter().getCount() > 0) {
			getListView().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		progressView.setVisibility(View.GONE);
	}

	private void showProgress() {
		getListView().setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	private void showEmpty() {
		getListView().setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	/* Async task result handler method */

	@Override
	public void onQueryResult(YPQuery query) {
		// Results for a location other than the pending one are dropped.
		if (query.getLocation().equals(pendingLocation)) {
			long count = query.getTotalCount();
			List<YPEntry> entries = query.getEntries();

			CategoryCountAdapter listAdapter = (CategoryCountAdapter) getListAdapter();

			listAdapter.setNotifyOnChange(false);
			listAdapter.clear();
			// With a total of zero, the adapter stays empty and updateResultsView shows the empty
			// view.
			if (count > 0) {
				Category category = (Category) getIntent().getParcelableExtra(categoryExtra);
				category.setCount(count);
				// With coordinates, the first returned entry's distance is used, e.g. count 12
				// with a first entry at 350 gives distance 350; otherwise 0. This reads
				// entries.get(0) whenever count is positive.
				category.setDistance(query.getLocation().isUseXY() ? entries.get(0).getDistance() : 0);
				listAdapter.add(category);
			}
			listAdapter.notifyDataSetChanged();

			queryPending = false;
			lastLocation = pendingLocation;
			pendingLocation = null;
			hasLoadedResults = true;
			lastQuery = query;
			updateResultsView();
		}
	}

	@Override
	protected boolean onListItemLongClick(ListView l, View v, int position, long id) {
		// A long press opens an action mode for the pressed category and consumes the event.
		startActionMode(new YPCategoryActionModeCallback(this, (Category) l.getItemAtPosition(position)));
		return true;
	}

	/* Navigation methods */

	@Override
	protected boolean navigateUp() {
		finish();
		return true;
	}

	/* Activity life methods */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// restore state
		ArrayList<Category> results = new ArrayList<Category>();
		if (savedInstanceState != null) {
			lastLocation = savedInstanceState.getParcelable(resultsLocationKey);
			lastQuery = savedInstanceState.getParcelable(resultsQueryKey);
			pendingLocation = savedInstanceState.getParcelable(queryLocationKey);
			queryPending = savedInstanceState.getBoolean(queryPendingKey);
			hasLoadedResults = savedInstanceState.getBoolean(hasLoadedResultsKey);
			// The saved rows replace the empty list and go straight into the new adapter.
			results = savedInstanceState.getParcelableArrayList(queryResultsKey);
			seed = savedInstanceState.getInt(seedKey);
		}
		// pick a random non-zero seed
		while (seed == 0) {
			seed = Math.abs(new Random().nextInt());
		}
		// The last argument is a config limit taken from the "whats near" settings and passed
		// through to the adapter.
		setListAdapter(new CategoryCountAdapter(this, R.layout.list_item_near_category, android.R.id.text1, results, appState.getYellowPagesConfig().getWhatsNearShowResultCountUpTo()));
		if (!hasLoadedResults) {
			showProgress();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// With no results yet, a toast explains why: a query is pending, type -1 shows
		// "unavailable", and a null location or type 2 shows "refreshing". Other types are only
		// logged.
		if (lastLocation == null) {
			if (queryPending) {
				Toast.makeText(this, R.string.near_toast_query_pending, Toast.LENGTH_SHORT).show();
			} else {
				LocationInfo loc = this.getLocation();
				if (loc != null && loc.getType() != 2) {
					if (loc.getType() == -1) {
						Toast.makeText(this, R.string.location_toast_unavalaible, Toast.LENGTH_SHORT).show();
					} else {
						Log.e(TAG, "Invalid state, cannot query");
					}
				} else {
					Toast.makeText(this, R.string.location_toast_refreshing, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (AppUtils.hasNetworkConnection(this, true)) {
			Category category = (Category) l.getAdapter().getItem(position);
			LocationInfo location = lastLocation;
			// Passes lastQuery as the first page along with the category description, with free
			// text set to false.
			startActivityForResult(new Intent(this, YPItemListActivity.class).putExtra(YPItemListActivity.EXTRA_WHAT, category.getDescription())
					.putExtra(YPItemListActivity.EXTRA_FREE_TEXT, false).putExtra(YPItemListActivity.EXTRA_LOCATION, location)
					.putExtra(YPItemListActivity.EXTRA_FIRST_PAGE, lastQuery), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the free-text screen, loaded results are not redrawn here. A new query starts
		// only when nothing is pending and nothing is loaded.
		if (pendingLocation != null) {
			showProgress();
		} else if (lastLocation == null) {
			LocationInfo loc = getLocation();
			if (loc != null) {
				startQuery(loc);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		CategoryCountAdapter adapter = ((CategoryCountAdapter) getListAdapter());
		// The adapter rows are copied into an ArrayList for the bundle, and onCreate feeds them
		// back to a new adapter.
		ArrayList<Category> results = new ArrayList<Category>();
		for (int i = 0; i < adapter.getCount(); i++) {
			results.add(adapter.getItem(i));
		}

		outState.putParcelable(resultsLocationKey, lastLocation);
		outState.putParcelable(resultsQueryKey, lastQuery);
		outState.putParcelable(queryLocationKey, pendingLocation);
		outState.putBoolean(queryPendingKey, queryPending);
		outState.putBoolean(hasLoadedResultsKey, hasLoadedResults);
		outState.putParcelableArrayList(queryResultsKey, results);
		outState.putInt(seedKey, seed);
	}
}
