/*
 * Runs one free-text search around the current location and shows the white-pages and yellow-pages
 * hits in one sectioned list; each section has a title row, its entries and a "more" row. A
 * location from the spinner or from reverse geolocation goes through startQuery, which launches a
 * FreeTextQueryTask. The task reports back to onFreeTextResult, which fills both adapters, moves
 * pendingLocation into lastLocation and redraws through updateResultsView. The two locations, the
 * pending flag, lastQuery, the loaded entries and the seed are saved and restored across
 * recreation, so a recreated screen keeps its results and its seed. The "more" buttons get their
 * listeners in onResume and lose them in onPause.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.WPEntryAdapter;
import eu.tordario.ote11888.adapter.YPEntryAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.CompositeEntry;
import eu.tordario.ote11888.model.FreeTextQuery;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.list.SectionedListAdapter;
import eu.tordario.ote11888.services.CallerIdService;
import eu.tordario.ote11888.services.QuickSearchService;
import eu.tordario.ote11888.tasks.FreeTextQueryListener;
import eu.tordario.ote11888.tasks.FreeTextQueryTask;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_quick_search_free_text)
public class QuickSearchFreeTextActivity extends LocationSpinnerActivity implements FreeTextQueryListener {

	/**
	 * Used for logging and as the prefix of every state and intent key below, so all of these keys
	 * carry this class's tag.
	 */
	private static final String TAG = ClassNames.getSimpleTag(QuickSearchFreeTextActivity.class);
	private static final String stateKeyPrefix = "STATE" + TAG;
	private static final String intentKeyPrefix = "INTENT" + TAG;

	private static final String resultsLocationKey = stateKeyPrefix + ".ResultsLocation";
	private static final String resultsQueryKey = stateKeyPrefix + ".ResultsQuery";
	private static final String seedKey = stateKeyPrefix + ".Seed";
	private static final String queryLocationKey = stateKeyPrefix + ".QueryLocation";
	private static final String queryPendingKey = stateKeyPrefix + ".QueryPending";
	private static final String ypQueryResultsKey = stateKeyPrefix + ".YPQueryResults";
	private static final String wpQueryResultsKey = stateKeyPrefix + ".WPQueryResults";
	private static final String hasLoadedResultsKey = stateKeyPrefix + ".HasLoadedResults";

	/**
	 * Extras set by callers: freeTextExtra is the search text and also the action bar title.
	 * updateCallLogExtra is an optional CallLogEntry that gets the results attached when the
	 * search finds anything.
	 */
	public static final String freeTextExtra = intentKeyPrefix + ".FreeText";
	public static final String updateCallLogExtra = intentKeyPrefix + ".UpdateCallLog";

	@javax.inject.Inject
	private AppConfig appState;
	@javax.inject.Inject
	private QuickSearchService quickSearchService;
	@javax.inject.Inject
	private CallerIdService callerIdService;

	@InjectView(R.id.spinner)
	private SpinnerEx locationSpinner;
	@InjectView(R.id.progress)
	private View progressView;
	@InjectView(android.R.id.empty)
	private View emptyView;

	private View wpSectionTitle;
	private WPEntryAdapter wpAdapter;
	private View wpMoreButton;
	private View wpMoreView;

	private View ypSectionTitle;
	private YPEntryAdapter ypAdapter;
	private View ypMoreButton;
	private View ypMoreView;

	/**
	 * lastLocation is the location whose results are on screen. pendingLocation is the location of
	 * the query in flight, or null when none is in flight. A result is accepted only if its
	 * location equals pendingLocation.
	 */
	private LocationInfo lastLocation = null;
	private FreeTextQuery lastQuery = null;
	private LocationInfo pendingLocation = null;
	private boolean queryPending = false;
	private boolean hasLoadedResults = false;
	/**
	 * Zero means "not chosen yet". onCreate replaces it with a non-zero random value, and every
	 * query gets it through setSeed. It is saved in state so queries after recreation reuse the
	 * same seed.
	 */
	private int seed = 0;

	/* Location (spinner) UI methods */

	@Override
	protected SpinnerEx getSpinner() {
		return locationSpinner;
	}

	/**
	 * Each spinner choice tries a query; startQuery itself skips locations that are already
	 * pending or already loaded.
	 */
	@Override
	public void onLocationSelected(AdapterView<?> parent, View view, int pos, long id) {
		super.onLocationSelected(parent, view, pos, id);
		startQuery(getLocation());
	}

	@Override
	public void onReverseGeolocationResult(LocationInfo result) {
		super.onReverseGeolocationResult(result);
		// No query is started from here while paused; on resume, a query is only started if
		// nothing is pending or loaded.
		if (isResumed()) {
			startQuery(getLocation());
		}
	}

	/**
	 * Returns false only when the network check fails; every other path, including skipped
	 * locations, returns true.
	 */
	private boolean startQuery(LocationInfo location) {
		boolean result = false;
		// Only locations with coordinates and type 0 or 1 are queried; anything else, including
		// null, falls to the "nothing to do" branch.
		if (location != null && location.getLocation() != null && (location.getType() == 1 || location.getType() == 0)) {
			if (pendingLocation != null && pendingLocation.equals(location)) {
				result = true; // already running a query for the location
			} else if (lastLocation != null && lastLocation.equals(location)) {
				result = true; // already have results for the location
			} else if (!AppUtils.hasNetworkConnection(this, true)) {
				// When offline, the empty view is shown and no pending state changes, so a later
				// selection of the same location will try again.
				showEmpty();
			} else {
				String freeText = getIntent().getStringExtra(freeTextExtra);
				// The text comes from the intent on every call. Both page sizes come from the
				// white- and yellow-pages config.
				FreeTextQuery query = new FreeTextQuery(location, freeText, 0, appState.getWhitePagesConfig().getListPageSize(), appState.getYellowPagesConfig().getListPageSize(), null);
				query.setSeed(seed);
				new FreeTextQueryTask(this).execute(query);
				queryPending = true;
				// Overwriting pendingLocation makes any older query still running fail the
				// location check in onFreeTextResult, so its result is dropped.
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
		// If both sections are empty, the list is hidden and the empty view is shown instead.
		if (wpAdapter.getCount() + ypAdapter.getCount() > 0) {
			ListView listView = getListView();
			// The cast relies on onCreate having installed a SectionedListAdapter as the list
			// adapter.
			SectionedListAdapter listAdapter = (SectionedListAdapter) listView.getAdapterSource();
			boolean sectionHasEntries = (wpAdapter.getCount() > 0);
			// With a known query, the WP "more" row shows only when getWpTotalCount() exceeds the
			// shown count, e.g. 25 against 10 shown. Without a query it shows whenever WP has
			// entries.
			boolean haveMoreWP = sectionHasEntries && lastQuery != null ? (lastQuery.getWpTotalCount() > wpAdapter.getCount()) : sectionHasEntries;

			listAdapter.setViewActive(wpSectionTitle, sectionHasEntries);
			listAdapter.setAdapterActive(wpAdapter, sectionHasEntries);
			listAdapter.setViewActive(wpMoreView, haveMoreWP);

			sectionHasEntries = (ypAdapter.getCount() > 0);

			listAdapter.setViewActive(ypSectionTitle, sectionHasEntries);
			listAdapter.setAdapterActive(ypAdapter, sectionHasEntries);
			// Unlike the WP row, the YP "more" row shows whenever the YP section has entries,
			// whatever the total count.
			listAdapter.setViewActive(ypMoreView, sectionHasEntries);

			// A single notify after all rows have been toggled, so the list is rebuilt once.
			listAdapter.notifyDataSetChanged();

			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// Progress is hidden in both branches, because this runs once a result is in.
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

	/**
	 * Opens the full WP list for the same text and lastLocation, passing lastQuery's white-pages
	 * part as the first page. lastQuery must be non-null, so this needs a result to have arrived.
	 */
	final void openWPItemList() {
		LocationInfo location = lastLocation;
		String freeText = getIntent().getStringExtra(freeTextExtra);
		startActivityForResult(
				new Intent(this, WPItemListActivity.class).putExtra(WPItemListActivity.whatExtra, freeText).putExtra(WPItemListActivity.locationExtra, location)
						.putExtra(WPItemListActivity.firstPageExtra, lastQuery.toWpQuery()),
				0);
	}

	final void openYPItemList() {
		LocationInfo location = lastLocation;
		String freeText = getIntent().getStringExtra(freeTextExtra);
		startActivityForResult(
				new Intent(this, YPItemListActivity.class).putExtra(YPItemListActivity.EXTRA_WHAT, freeText).putExtra(YPItemListActivity.EXTRA_FREE_TEXT, true)
						.putExtra(YPItemListActivity.EXTRA_LOCATION, location).putExtra(YPItemListActivity.EXTRA_FIRST_PAGE, lastQuery.toYpQuery()),
				0);
	}

	/* Async task result handler method */

	@Override
	public void onFreeTextResult(FreeTextQuery query) {
		// Results for a location other than the pending one are stale and are ignored, leaving the
		// screen unchanged.
		if (query.getLocation().equals(pendingLocation)) {
			List<WPEntry> wpEntries = query.getWpEntries();
			List<YPEntry> ypEntries = query.getYpEntries();
			// Each section is capped at this many rows. For example, with a cap of 10 and 30 WP
			// entries, only the first 10 are added; the WP "more" row then compares
			// getWpTotalCount() against 10.
			int maxItemCount = appState.getQuickSearchConfig().getMaxFreeTextResults();

			// Notifying is turned off so that clear() and each add() don't refresh the list; one
			// notifyDataSetChanged follows the loop.
			wpAdapter.setNotifyOnChange(false);
			wpAdapter.clear();
			if (wpEntries != null) {
				for (int i = 0; i < wpEntries.size() && i < maxItemCount; i++) {
					wpAdapter.add(wpEntries.get(i));
				}
			}
			wpAdapter.notifyDataSetChanged();

			ypAdapter.setNotifyOnChange(false);
			ypAdapter.clear();
			if (ypEntries != null) {
				for (int i = 0; i < ypEntries.size() && i < maxItemCount; i++) {
					ypAdapter.add(ypEntries.get(i));
				}
			}
			ypAdapter.notifyDataSetChanged();

			// Promotes the pending location to the loaded one. hasLoadedResults stops onCreate
			// from showing progress after recreation.
			queryPending = false;
			lastLocation = pendingLocation;
			pendingLocation = null;
			hasLoadedResults = true;
			lastQuery = query;

			// The call log is updated only when at least one section came back non-empty and the
			// caller passed a CallLogEntry. The CompositeEntry gets the full lists, not the capped
			// ones.
			if (((wpEntries != null && wpEntries.size() > 0) || (ypEntries != null && ypEntries.size() > 0))) {
				CallLogEntry callLogEntry = getIntent().getParcelableExtra(updateCallLogExtra);
				if (callLogEntry != null) {
					callLogEntry.setEntry(new CompositeEntry(wpEntries, ypEntries));
					callerIdService.addHistoryCall(callLogEntry);
				}
			}

			updateResultsView();
		} else {
			Log.d(TAG, "Ignoring expired query");
		}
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

		// Builds the list in a fixed order: WP title, WP entries, WP "more", YP title, YP entries,
		// YP "more". updateResultsView toggles each part by the object that was added here.
		LayoutInflater inflater = this.getLayoutInflater();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getIntent().getStringExtra(freeTextExtra));

		// set state
		List<YPEntry> ypEntries = new ArrayList<YPEntry>();
		List<WPEntry> wpEntries = new ArrayList<WPEntry>();
		// On recreation, the saved entry lists replace the empty ones and go straight into the new
		// adapters.
		if (savedInstanceState != null) {
			lastLocation = savedInstanceState.getParcelable(resultsLocationKey);
			lastQuery = savedInstanceState.getParcelable(resultsQueryKey);
			pendingLocation = savedInstanceState.getParcelable(queryLocationKey);
			queryPending = savedInstanceState.getBoolean(queryPendingKey);
			hasLoadedResults = savedInstanceState.getBoolean(hasLoadedResultsKey);
			ypEntries = savedInstanceState.getParcelableArrayList(ypQueryResultsKey);
			wpEntries = savedInstanceState.getParcelableArrayList(wpQueryResultsKey);

			seed = savedInstanceState.getInt(seedKey);
		}
		// pick a random non-zero seed
		while (seed == 0) {
			// The loop repeats until the value is non-zero. A restored non-zero seed skips it
			// entirely.
			seed = Math.abs(new Random().nextInt());
		}

		SectionedListAdapter listAdapter = new SectionedListAdapter();

		// setup WPEntry list
		this.wpSectionTitle = inflater.inflate(R.layout.list_item_quick_search_section_title);
		((TextView) this.wpSectionTitle.findViewById(R.id.title)).setText(R.string.search_dialog_option_1);
		listAdapter.addView(this.wpSectionTitle);

		wpAdapter = new WPEntryAdapter(this, R.layout.list_item_wpentry, wpEntries);
		listAdapter.addAdapter(this.wpAdapter);

		this.wpMoreView = inflater.inflate(R.layout.list_item_quick_search_more);
		listAdapter.addView(this.wpMoreView);

		// setup YPEntry list
		this.ypSectionTitle = inflater.inflate(R.layout.list_item_quick_search_section_title);
		((TextView) this.ypSectionTitle.findViewById(R.id.title)).setText(R.string.search_dialog_option_2);
		listAdapter.addView(this.ypSectionTitle);

		ypAdapter = new YPEntryAdapter(this, R.layout.list_item_ypentry, ypEntries);
		// YP rows on this screen are shown without a distance.
		ypAdapter.setShowDistance(false);
		listAdapter.addAdapter(ypAdapter);

		this.ypMoreView = inflater.inflate(R.layout.list_item_quick_search_more);
		listAdapter.addView(this.ypMoreView);

		// init adapters and visibility
		getListView().setVisibility(View.GONE);
		// The list stays hidden until updateResultsView decides whether it has rows.
		setListAdapter(listAdapter);

		// After a restore with results, progress is skipped; onResume then redraws from the
		// restored adapters because lastLocation is set.
		if (!this.hasLoadedResults) {
			showProgress();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// With no results yet, a toast explains why: a query is pending, type -1 shows
		// "unavailable", and a null location or type 2 shows "refreshing". Any other type is only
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
			LocationInfo location = lastLocation;
			// Title and "more" rows are neither WPEntry nor YPEntry, so tapping them does nothing
			// here.
			Object item = l.getAdapter().getItem(position);
			if (item instanceof WPEntry) {
				startActivityForResult(new Intent(this, WPItemDetailsActivity.class).putExtra(WPItemDetailsActivity.entryExtra, (WPEntry) item)
						.putExtra(WPItemDetailsActivity.locationExtra, location), 0);
			} else if (item instanceof YPEntry) {
				startActivityForResult(new Intent(this, YPItemDetailsActivity.class).putExtra(YPItemDetailsActivity.EXTRA_ENTRY, (YPEntry) item)
						.putExtra(YPItemDetailsActivity.EXTRA_LOCATION, location), 0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners are detached and references dropped while paused; onResume looks the buttons
		// up again and attaches fresh listeners.
		if (this.wpMoreButton != null) {
			this.wpMoreButton.setOnClickListener(null);
			this.wpMoreButton = null;
		}
		if (this.ypMoreButton != null) {
			this.ypMoreButton.setOnClickListener(null);
			this.ypMoreButton = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The button is searched inside the inflated "more" row; if the layout has no R.id.button,
		// no listener is set.
		this.wpMoreButton = this.wpMoreView.findViewById(R.id.button);
		if (wpMoreButton != null) {
			this.wpMoreButton.setOnClickListener(new WPMoreClickListener(this));
		}
		this.ypMoreButton = this.ypMoreView.findViewById(R.id.button);
		if (this.ypMoreButton != null) {
			this.ypMoreButton.setOnClickListener(new YPMoreClickListener(this));
		}

		// Priority on resume: a query in flight shows progress, loaded results are redrawn, and
		// otherwise the current location, if any, is queried.
		if (pendingLocation != null) {
			showProgress();
		} else if (lastLocation != null) {
			updateResultsView();
		} else {
			LocationInfo loc = getLocation();
			if (loc != null) {
				startQuery(loc);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The adapters' current items are copied into ArrayLists, because the bundle stores
		// ArrayLists and onCreate hands them to new adapters.
		ArrayList<WPEntry> wpEntries = new ArrayList<WPEntry>();
		for (int i = 0; i < wpAdapter.getCount(); i++) {
			wpEntries.add(wpAdapter.getItem(i));
		}
		ArrayList<YPEntry> ypEntries = new ArrayList<YPEntry>();
		for (int i = 0; i < ypAdapter.getCount(); i++) {
			ypEntries.add(ypAdapter.getItem(i));
		}

		outState.putParcelable(resultsLocationKey, lastLocation);
		outState.putParcelable(resultsQueryKey, lastQuery);
		outState.putParcelable(queryLocationKey, pendingLocation);
		outState.putBoolean(queryPendingKey, queryPending);
		outState.putBoolean(hasLoadedResultsKey, hasLoadedResults);
		outState.putParcelableArrayList(ypQueryResultsKey, ypEntries);
		outState.putParcelableArrayList(wpQueryResultsKey, wpEntries);

		outState.putInt(seedKey, seed);
	}
}
