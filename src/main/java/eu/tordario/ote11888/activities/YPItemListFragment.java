/*
 * Lists search results for the location, keyword or category in the host activity's intent,
 * fetching them in pages through YPQueryTask. onResume sends the first query, taken from the
 * intent's first-page extra when present or else built at offset 0 with the configured page size.
 * onQueryResult appends entries to the YPEntryAdapter inside a LoadMoreAdapter, keeps load-more on
 * while the capped total exceeds nextOffset, and passes the page to the map fragment. onLoadMore
 * asks for the page at nextOffset with the same seed. The seed, pending flag, entries and offset
 * are saved and then restored in onCreateView.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.YPEntryAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.model.YPQuery;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.adapter.AdapterLoadListener;
import eu.tordario.ote11888.net.adapter.LoadMoreAdapter;
import eu.tordario.ote11888.tasks.YPQueryListener;
import eu.tordario.ote11888.tasks.YPQueryTask;
import eu.tordario.ote11888.ui.base.BaseListFragment;

import javax.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

import roboguice.inject.InjectView;

public class YPItemListFragment extends BaseListFragment implements YPQueryListener, AdapterLoadListener<YPEntryAdapter> {

	private static final String                tag = ClassNames.getSimpleTag(YPItemListFragment.class);
	private static final String stateKeyPrefix = "STATE" + tag;

	private static final String seedKey = stateKeyPrefix + ".Seed";
	private static final String queryPendingKey = stateKeyPrefix + ".QueryPending";
	private static final String queryResultsKey = stateKeyPrefix + ".QueryResults";
	private static final String queryResultsPendingKey = stateKeyPrefix + ".QueryResultsPending";

	private static final String nextOffsetKey = stateKeyPrefix + ".DASCount";

	@Inject
	private AppConfig appModel;

	@InjectView(R.id.progress)
	private View progressView;

	@InjectView(android.R.id.empty)
	private View emptyView;

	private LocationInfo location;
	private String keyword;
	private boolean freeText;
	private Category category;

	/**
	 * Whether a server query is currently pending
	 */
	private boolean queryPending = false;

	/**
	 * Whether query results have been loaded
	 */
	private boolean resultsLoaded = false;

	/**
	 * Decides whether the loading row starts on when the adapter is built; it is cleared when a
	 * result reports more results than nextOffset.
	 */
	private boolean allResultsLoaded = true;

	/**
	 * The seed of the current query, reused when loading the next page of results
	 */
	private int seed = 0;

	/**
	 * Offset of the next page's first entry: the last result's offset plus its returned entry
	 * count.
	 */
	private int nextOffset = 0;

	/**
	 * Update the contents visibility according to the number of query results
	 */
	private void updateVisibility() {
		if (getListAdapter().getCount() > 0) {
			getListView().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Show progress view and hide the other views
	 */
	private void showProgress() {
		getListView().setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	/**
	 * Show empty view and hide the other views
	 */
	private void showEmpty() {
		getListView().setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onQueryResult(YPQuery result) {
		// A result that arrives after detach is dropped, leaving queryPending set.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Entries stop being added once the adapter holds limit items, when limit is above
			// zero; the total is capped the same way.
			long limit = appModel.getYellowPagesConfig().getMaxResults();

			List<YPEntry> entries = result.getEntries();
			LoadMoreAdapter<YPEntryAdapter> adapter = (LoadMoreAdapter<YPEntryAdapter>) getListAdapter();
			YPEntryAdapter entryAdapter = adapter.getWrappedAdapter();
			entryAdapter.setNotifyOnChange(false);

			if (entries != null) {
				// For example, with limit 50, 45 entries already shown and 10 returned, only 5 are
				// added.
				for (int i = 0; i < entries.size() && (limit <= 0 || entryAdapter.getCount() < limit); i++) {
					entryAdapter.add(entries.get(i));
				}
			}

			// For example, start 20 with 10 returned gives nextOffset 30, the offset of the next
			// page.
			nextOffset = result.getOffset() + result.getEntries().size();
			// For example, a total of 200 with limit 50 becomes 50, so load-more stops once
			// nextOffset reaches 50.
			long total = result.getTotalCount();
			if (limit > 0) {
				total = Math.min(limit, total);
			}
			if (total > nextOffset) {
				allResultsLoaded = false;
				adapter.enableLoadMore();
			} else {
				allResultsLoaded = true;
				adapter.disableLoadMore();
			}

			// Notifications were off during the appends, so the list refreshes once here.
			entryAdapter.notifyDataSetChanged();
			adapter.onDataReady();

			queryPending = false;
			resultsLoaded = true;

			updateVisibility();

			// The map fragment receives the whole returned page, including entries past the limit
			// that the list did not add.
			YPMapFragment mapFragment = ((YPItemListActivity) activity).getFragment(YPMapFragment.class);
			if (mapFragment != null && entries != null) {
				mapFragment.showEntries(entries);
			}
		}
	}

	@Override
	public boolean onLoadMore(LoadMoreAdapter<YPEntryAdapter> adapter) {
		if (!queryPending) {
			YPQuery query;
			// The next page starts at nextOffset and passes the same seed through setSeed as the
			// first request did.
			query = new YPQuery(location, category, keyword, freeText, nextOffset, appModel.getYellowPagesConfig().getListPageSize(), null);
			query.setSeed(seed);
			new YPQueryTask(this).execute(query);
			queryPending = true;
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View rootView = inflater.inflate(R.layout.fragment_yp_item_list, container, false);

		ArrayList<YPEntry> entries = new ArrayList<YPEntry>();
		// Restoring here, rather than in onCreate, lets the adapter below be built straight from
		// the saved entries.
		if (savedState != null) {
			ArrayList<YPEntry> queryResults = savedState.getParcelableArrayList(queryResultsKey);
			if (queryResults != null) {
				entries = queryResults;
				resultsLoaded = true;
				allResultsLoaded = !savedState.getBoolean(queryResultsPendingKey, false);
			}

			queryPending = savedState.getBoolean(queryPendingKey);
			// A missing seed reads as 0, which the loop below replaces.
			seed = savedState.getInt(seedKey);
			nextOffset = savedState.getInt(nextOffsetKey, 0);
		}

		// Make sure we have a seed
		while (seed == 0) {
			// Any nonzero value ends the loop, so only a draw of 0 repeats it.
			seed = Math.abs(new Random().nextInt());
		}

		FragmentActivity activity = getActivity();
		YPEntryAdapter entryAdapter = new YPEntryAdapter(activity, R.layout.list_item_ypentry, entries);
		LoadMoreAdapter<YPEntryAdapter> adapter = new LoadMoreAdapter<YPEntryAdapter>(activity, entryAdapter, R.layout.list_item_loading, !allResultsLoaded);
		adapter.setLoadListener(this);
		setListAdapter(adapter);

		// The query parameters are read after the adapter is set; onResume and onLoadMore use them
		// when they build queries.
		Intent intent = activity.getIntent();
		location = intent.getParcelableExtra(YPItemListActivity.EXTRA_LOCATION);
		keyword = intent.getStringExtra(YPItemListActivity.EXTRA_WHAT);
		freeText = intent.getBooleanExtra(YPItemListActivity.EXTRA_FREE_TEXT, false);
		category = intent.getParcelableExtra(YPItemListActivity.EXTRA_CATEGORY);

		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			LoadMoreAdapter<YPEntryAdapter> wrapperAdapter = (LoadMoreAdapter<YPEntryAdapter>) getListAdapter();
			YPEntryAdapter adapter = wrapperAdapter.getWrappedAdapter();
			((YPItemListActivity) activity).openDetails(adapter.getItem(position), location, 0.0F);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!resultsLoaded && !queryPending) {
			// Check connection
			if (!AppUtils.hasNetworkConnection(getActivity(), true)) {
				showEmpty();
			} else {
				showProgress();

				// A first page supplied by the intent is sent as it is, and its seed is adopted so
				// later pages reuse it.
				YPQuery query = getActivity().getIntent().getParcelableExtra(YPItemListActivity.EXTRA_FIRST_PAGE);
				if (query != null) {
					seed = query.getSeed();
				} else {
					query = new YPQuery(location, category, keyword, freeText, 0, appModel.getYellowPagesConfig().getListPageSize(), null);
					query.setSeed(seed);
				}
				new YPQueryTask(this).execute(query);

				queryPending = true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The seed is always saved so that pages loaded after recreation keep using it.
		outState.putInt(seedKey, seed);
		outState.putBoolean(queryPendingKey, queryPending);

		if (resultsLoaded) {
			LoadMoreAdapter<YPEntryAdapter> wrapperAdapter = (LoadMoreAdapter<YPEntryAdapter>) getListAdapter();
			YPEntryAdapter adapter = wrapperAdapter.getWrappedAdapter();
			ArrayList<YPEntry> list = new ArrayList<YPEntry>();
			for (int i = 0, size = adapter.getCount(); i < size; i++) {
				list.add(adapter.getItem(i));
			}
			outState.putParcelableArrayList(queryResultsKey, list);
			// The negation of allResultsLoaded is stored; onCreateView negates it back.
			outState.putBoolean(queryResultsPendingKey, !allResultsLoaded);

			outState.putInt(nextOffsetKey, nextOffset);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Progress is shown until results exist; onResume may switch to the empty view when there
		// is no connection.
		if (!resultsLoaded) {
			showProgress();
		}
	}
}
