/*
 * Searches yellow pages categories as the user types and lists the matches, or the recently opened
 * categories when the field is empty. Each text change schedules a YPCategoryTask with a 500 ms
 * delay, and its result returns to onCategoryResult, which shows it only if it still matches the
 * current query. Recent categories are loaded from shared preferences as JSON in onResume and
 * written back in onPause. The shown list survives recreation through the instance state. A tap or
 * a submitted query opens YPItemListActivity for the current location.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import javax.inject.Inject;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CategoryAdapter;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.CategoryGroup;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.DelayedExecutor;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.tasks.YPCategoryListener;
import eu.tordario.ote11888.tasks.YPCategoryTask;
import eu.tordario.ote11888.widget.SearchViewEx;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_yp_catalog)
public class YPCatalogActivity extends LocationSpinnerActivity implements TextWatcher, YPCategoryListener {

	private static final String TAG = ClassNames.getSimpleTag(YPCatalogActivity.class);
	private static final String stateKeyPrefix = "STATE" + TAG;
	private static final String queryResultsKey = stateKeyPrefix + ".QueryResults";
	private static final TimeUnit delayUnit = TimeUnit.MILLISECONDS;

	@InjectView(R.id.spinner)
	private SpinnerEx spinner;
	@InjectView(R.id.searchView)
	private SearchViewEx searchView;

	@Override
	protected SpinnerEx getSpinner() {
		return spinner;
	}

	@Inject
	private AppConfig settings;
	@Inject
	private YellowPagesService searchService;
	@Inject
	FavoriteCategories categoryService;
	@Inject
	AnalyticsTracker analytics;

	private int queryMinLength;
	private final ArrayList<Category> recentCategories = new ArrayList<Category>();

	/**
	 * Set when onCreate restores saved results, so the next onTextChanged call is skipped once and
	 * does not schedule a search over the restored list.
	 */
	private boolean skipTextChange = false;

	private final DelayedExecutor debouncer = new DelayedExecutor();

	@Override
	public void afterTextChanged(final Editable s) {
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		if (skipTextChange) {
			skipTextChange = false;
		} else {
			scheduleSearch(s.toString().trim());
		}
	}

	private void scheduleSearch(final String query) {
		final YPCategoryTask task = new YPCategoryTask(this);
		// Queries shorter than the minimum are still scheduled, but as the empty string. With a
		// minimum of 3, "ab" schedules "" and hides the progress, while "abc" schedules "abc" and
		// shows it.
		final String finalQuery = query.length() < queryMinLength ? "" : query;
		debouncer.schedule(new CatalogQueryRunnable(this, task, finalQuery), 500, delayUnit);
		if(query.length() < queryMinLength)
			searchView.hideProgress();
		else
			searchView.showProgress();
	}

	@Override
	protected boolean onListItemLongClick(final ListView l, final View v, final int position, final long id) {
		startActionMode(new FavoriteActionModeCallback(YPCatalogActivity.this, (Category)l.getItemAtPosition(position)));
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		queryMinLength = settings.getYellowPagesConfig().getMinChars();

		setListAdapter(new CategoryAdapter(this, R.layout.list_item_category, R.id.text, new ArrayList<Category>(), false));

		if (savedInstanceState != null) {
			final ArrayList<Category> restored = savedInstanceState.getParcelableArrayList(queryResultsKey);
			if (restored != null && restored.size() > 0) {
				skipTextChange = true;
				showCategories(restored, null);
			}
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final Category category = (Category)l.getAdapter().getItem(position);

		// Removing the category first keeps it in the list at most once (by Category equality)
		// before it goes to the front. With a limit of 5 and five recents, tapping a sixth
		// category pushes the oldest off the end, and a limit of 0 empties the list.
		recentCategories.remove(category);
		recentCategories.add(0, category);
		final int maxRecent = settings.getYellowPagesConfig().getMaxRecentQueries();
		while (recentCategories.size() > maxRecent) {
			recentCategories.remove(recentCategories.size() - 1);
		}

		openItemList(category.getDescription(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		searchView.hideProgress();

		// Cancelling the delayed search and detaching the watcher and listener means no new search
		// starts while paused. onResume attaches them again.
		debouncer.cancel();

		searchView.removeQueryWatcher(this);
		searchView.setOnEditorActionListener(null);

		final SharedPreferences.Editor editor = getSharedPreferences(CallerIdSettings.SHARED_KEY, MODE_PRIVATE).edit();
		try {
			final JSONArray recent = new JSONArray();
			for (final Category category : recentCategories) {
				recent.put(category.toJson());
			}
			editor.putJSONArray(CallerIdSettings.YP_CATEGORY_RECENT_KEY, recent);
			// commit writes synchronously. A JSONException while building the array skips the
			// write, so the stored list stays as it was and the error is only logged.
			editor.commit();
		} catch (final JSONException ex) {
			Log.e(TAG, "Cannot persist recent categories", ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final SharedPreferences prefs = getSharedPreferences(CallerIdSettings.SHARED_KEY, MODE_PRIVATE);
		final JSONArray recent = prefs.getJSONArray(CallerIdSettings.YP_CATEGORY_RECENT_KEY, null);
		recentCategories.clear();
		if (recent != null) {
			try {
				for (int i = 0; i < recent.length(); i++) {
					recentCategories.add(Category.fromJson(recent.getJSONObject(i)));
				}
			} catch (final JSONException e) {
				// A failure part-way would leave some entries loaded, so the list is cleared and
				// starts empty instead.
				recentCategories.clear();
				Log.e(TAG, "Cannot restore recent categories", e);
			}
		}

		// Only an empty field shows the recents here. Typed text keeps whatever list is already
		// shown, such as results restored in onCreate.
		if (searchView.getText().toString().length() == 0)
			showCategories(recentCategories, null);

		searchView.addQueryWatcher(this);
		searchView.setOnEditorActionListener(new YpCatalogSearchListener(this));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		final CategoryAdapter adapter = (CategoryAdapter)getListAdapter();
		final ArrayList<Category> current = new ArrayList<Category>();
		// Copies the adapter's current items, whether search results or recents, so onCreate can
		// restore the same list.
		for (int i = 0; i < adapter.getCount(); i++) {
			current.add(adapter.getItem(i));
		}
		outState.putParcelableArrayList(queryResultsKey, current);
	}

	final void onQuerySubmitted() {
		final String query = searchView.getText().toString().trim();
		if (query.length() >= queryMinLength) {
			openItemList(query, true);
		}
	}

	@Override
	public void onCategoryResult(final CategoryGroup result) {
		// The query is reduced exactly as in scheduleSearch so that it can be compared with the
		// result's name. Results whose name differs, such as those of older queries, are dropped
		// and the progress stays shown.
		String query = searchView.getText().toString().trim();
		query = query.length() < queryMinLength ? "" : query;
		if (query.equals(result.getName())) {
			// An empty field shows the recents even when a matching result arrives. Otherwise the
			// result is sorted with Category.COMPARATOR. With text "ab" and a minimum of 3, a
			// result named "" matches and its categories are shown.
			if (searchView.getText().toString().length() == 0)
				showCategories(recentCategories, null);
			else
				showCategories(result.getCategories(), Category.COMPARATOR);
			searchView.hideProgress();
		}
	}

	private void showCategories(final List<Category> categories, final Comparator<Category> comparator) {
		final CategoryAdapter adapter = (CategoryAdapter)getListAdapter();
		// Notifications are suspended while clearing and adding, so the single
		// notifyDataSetChanged at the end refreshes the list once. A null list leaves it empty.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		if (categories != null) {
			for (Category c : categories) {
				adapter.add(c);
			}
			if (comparator != null)
				adapter.sort(comparator);
		}
		adapter.notifyDataSetChanged();
	}

	private void openItemList(final String what, final boolean freetext) {
		final LocationInfo location = getLocation();
		if (location == null || location.getType() == 2) {
			Toast.makeText(this, R.string.location_toast_refreshing, Toast.LENGTH_SHORT).show();
		}else if(location.getType() == -1){
			Toast.makeText(this, R.string.location_toast_unavalaible, Toast.LENGTH_SHORT).show();
		} else {
			if (AppUtils.hasNetworkConnection(this, true)) {
				// Taps pass the category description with freetext false, and submitted queries
				// pass the typed text with true. The location and EXTRA_USE_RECENT set to true are
				// always added.
				final Intent intent = new Intent(this, YPItemListActivity.class).putExtra(YPItemListActivity.EXTRA_WHAT, what)
						.putExtra(YPItemListActivity.EXTRA_FREE_TEXT, freetext).putExtra(YPItemListActivity.EXTRA_LOCATION, location)
						.putExtra(YPItemListActivity.EXTRA_USE_RECENT, true);
				startActivityForResult(intent, 0);
			}
		}
	}


}
