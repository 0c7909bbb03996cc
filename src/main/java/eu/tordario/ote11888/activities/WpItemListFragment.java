/*
 * Shows a paged list of white-pages entries for the keyword and location passed in the host
 * activity's intent. onCreateView restores any saved entries and wraps them in a load-more
 * adapter, onResume sends the first query unless entries are loaded or a query is pending, and
 * onLoadMore asks for each further page. Results arrive in onWhitePagesResult, which appends them,
 * decides whether more pages remain and switches between the list, empty and progress views.
 * queryInFlight, hasLoaded, allLoaded, seed and loadedCount are the shared state, and
 * onSaveInstanceState keeps them across recreation.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.WPEntryAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.WPQuery;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.adapter.AdapterLoadListener;
import eu.tordario.ote11888.net.adapter.LoadMoreAdapter;
import eu.tordario.ote11888.tasks.WhitePagesListener;
import eu.tordario.ote11888.tasks.WhitePagesTask;
import eu.tordario.ote11888.ui.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

import roboguice.inject.InjectView;

public class WpItemListFragment extends BaseListFragment
    implements WhitePagesListener, AdapterLoadListener<WPEntryAdapter> {

  private static final String TAG = ClassNames.getSimpleTag(WpItemListFragment.class);

  /**
   * Every saved-state key carries the class tag as prefix, so its entries do not clash with other
   * keys in the same Bundle.
   */
  private static final String STATE_KEY = "STATE" + TAG;
  private static final String SEED_KEY = STATE_KEY + ".Seed";
  private static final String QUERY_PENDING_KEY = STATE_KEY + ".QueryPending";
  private static final String QUERY_RESULTS_KEY = STATE_KEY + ".QueryResults";
  private static final String QUERY_RESULTS_PENDING_KEY = STATE_KEY + ".QueryResultsPending";
  private static final String LOADED_COUNT_KEY = STATE_KEY + ".DASCount";

  @InjectView(R.id.progress)
  private View progressView;
  @InjectView(android.R.id.empty)
  private View emptyView;

  @javax.inject.Inject
  private AppConfig store;

  private String keyword;
  private LocationInfo location;
  /**
   * True from the moment a query goes to WhitePagesTask until its result is applied; it keeps
   * onResume and onLoadMore from starting a second request.
   */
  private boolean queryInFlight = false;
  private boolean hasLoaded = false;
  /**
   * Starts true so an adapter built without saved entries gets no load-more row;
   * onWhitePagesResult sets it from the total count.
   */
  private boolean allLoaded = true;
  /**
   * Zero means unset; onCreateView draws a non-zero value, every page query carries it, and it is
   * saved and restored with the results.
   */
  private int seed = 0;
  /**
   * Index at which the next page starts.
   */
  private int loadedCount = 0;

  /**
   * Shows the list when the adapter has rows and the empty view otherwise, hiding progress in both
   * cases.
   */
  private void updateViews() {
    if (getListAdapter().getCount() > 0) {
      getListView().setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      getListView().setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
    progressView.setVisibility(View.GONE);
  }

  private void showLoading() {
    getListView().setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
  }

  private void showEmpty() {
    getListView().setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.GONE);
  }

  @Override
  public void onWhitePagesResult(final WPQuery results) {
    // A result arriving after the fragment has left its activity is dropped, leaving queryInFlight
    // and the views unchanged.
    if (getActivity() != null) {
      final long limit = store.getWhitePagesConfig().getMaxResults();
      @SuppressWarnings("unchecked")
      final LoadMoreAdapter<WPEntryAdapter> adapter = (LoadMoreAdapter<WPEntryAdapter>) getListAdapter();
      final WPEntryAdapter wrappedAdapter = adapter.getWrappedAdapter();

      // Stops each added row from refreshing the list; the single notifyDataSetChanged below
      // updates it once.
      wrappedAdapter.setNotifyOnChange(false);
      final List<WPEntry> entries = results.getEntries();

      if (entries != null) {
        // Adding stops once the adapter holds limit rows, even if the response carries more.
        // A limit of zero or less caps nothing.
        for (int index = 0; index < entries.size() && (limit <= 0 || wrappedAdapter.getCount() < limit); ++index) {
          wrappedAdapter.add(entries.get(index));
        }
      }

      // For example, a response with start 20 and page size 20 makes the next request start at 40,
      // however many entries it actually held.
      loadedCount = results.getStart() + results.getPageSize();

      long totalEntries = results.getTotalCount();

      // A positive limit caps the total number of entries
      if (limit > 0) {
        // For example, with limit 50 and a total count of 120, totalEntries becomes 50; after the
        // page at start 40 with size 20, loadedCount is 60, so load-more is disabled.
        totalEntries = Math.min(limit, totalEntries);
      }
      if (totalEntries > loadedCount) {
        allLoaded = false;
        adapter.enableLoadMore();
      } else {
        allLoaded = true;
        adapter.disableLoadMore();
      }
      wrappedAdapter.notifyDataSetChanged();
      adapter.onDataReady();
      queryInFlight = false;
      hasLoaded = true;

      updateViews();
    }
  }

  @Override
  public boolean onLoadMore(final LoadMoreAdapter<WPEntryAdapter> adapter) {
    // While a request is pending nothing new is started.
    if (!queryInFlight) {
      // The next page begins at loadedCount, is sized by the configured page size and reuses the
      // fragment's seed.
      final WPQuery query = new WPQuery(location, keyword, loadedCount,
          store.getWhitePagesConfig().getListPageSize(), null);

      query.setSeed(seed);
      new WhitePagesTask(this).execute(query);
      queryInFlight = true;
    }
    return true;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.fragment_wp_item_list, container, false);
    ArrayList<WPEntry> queryResults = new ArrayList<WPEntry>();

    // Saved entries mark the list as loaded and the pending flag tells whether a load-more row is
    // needed; without them the fragment starts empty and onResume queries.
    if (savedInstanceState != null) {
      ArrayList<WPEntry> queryResultState = savedInstanceState
          .getParcelableArrayList(QUERY_RESULTS_KEY);

      if (queryResultState != null) {
        queryResults = queryResultState;
        hasLoaded = true;
        allLoaded = !savedInstanceState.getBoolean(QUERY_RESULTS_PENDING_KEY, false);
      }

      // These three values are restored even when no entries were saved.
      queryInFlight = savedInstanceState.getBoolean(QUERY_PENDING_KEY);
      seed = savedInstanceState.getInt(SEED_KEY);
      loadedCount = savedInstanceState.getInt(LOADED_COUNT_KEY, 0);
    }

    // The query seed must be non-zero
    while (seed == 0) {
      seed = Math.abs(new Random().nextInt());
    }

    final FragmentActivity activity = getActivity();

    final WPEntryAdapter adapter = new WPEntryAdapter(
        activity, R.layout.list_item_wpentry, queryResults);
    // The load-more row is shown only when the restored state said more pages remain.
    final LoadMoreAdapter<WPEntryAdapter> loadMoreAdapter =
        new LoadMoreAdapter<WPEntryAdapter>(activity,
            adapter, R.layout.list_item_loading, !allLoaded);

    loadMoreAdapter.setLoadListener(this);
    setListAdapter(loadMoreAdapter);

    final Intent configIntent = activity.getIntent();

    // Read here so that queries built later in onResume and onLoadMore have them.
    keyword = configIntent.getStringExtra(WPItemListActivity.whatExtra);
    location = configIntent.getParcelableExtra(WPItemListActivity.locationExtra);

    return view;
  }

  @Override
  public void onListItemClick(final ListView l, final View v, final int position, final long id) {
    final FragmentActivity activity = getActivity();
    if (activity != null) {
      @SuppressWarnings("unchecked")
      final LoadMoreAdapter<WPEntryAdapter> adapter = (LoadMoreAdapter<WPEntryAdapter>) getListAdapter();
      final WPEntryAdapter wrappedAdapter = adapter.getWrappedAdapter();
      WPEntry item = wrappedAdapter.getItem(position);
      ((WPItemListActivity) activity).openDetails(item, location, 0.0f);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs only when nothing has been loaded or restored and no request is pending, so returning
    // to the fragment does not fetch again.
    if (!hasLoaded && !queryInFlight) {
      // Without a connection the empty view is shown and no query is sent; the check repeats on
      // the next resume.
      if (!AppUtils.hasNetworkConnection(getActivity(), true)) {
        showEmpty();
      } else {
        showLoading();

        final Intent configIntent = getActivity().getIntent();
        WPQuery query = configIntent.getParcelableExtra(WPItemListActivity.firstPageExtra);
        // A first-page query supplied by the intent is sent as is, and its seed replaces the
        // fragment's so later pages use the same one.
        if (query != null) {
          seed = query.getSeed();
        } else {
          query = new WPQuery(location, keyword, 0, store.getWhitePagesConfig().getListPageSize(), null);
          query.setSeed(seed);
        }

        new WhitePagesTask(WpItemListFragment.this).execute(query);
        queryInFlight = true;
      }
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(SEED_KEY, seed);
    outState.putBoolean(QUERY_PENDING_KEY, queryInFlight);
    // Before the first result only the seed and the pending flag are saved; afterwards the entries
    // are copied out one by one into an ArrayList for the Bundle.
    if (hasLoaded) {
      @SuppressWarnings("unchecked")
      final LoadMoreAdapter<WPEntryAdapter> adapter = (LoadMoreAdapter<WPEntryAdapter>) getListAdapter();
      final WPEntryAdapter wrappedAdapter = adapter.getWrappedAdapter();
      final ArrayList<WPEntry> queryResults = new ArrayList<WPEntry>();

      for (int index = 0; index < wrappedAdapter.getCount(); ++index) {
        queryResults.add(wrappedAdapter.getItem(index));
      }

      outState.putParcelableArrayList(QUERY_RESULTS_KEY, queryResults);
      outState.putBoolean(QUERY_RESULTS_PENDING_KEY, !allLoaded);
      outState.putInt(LOADED_COUNT_KEY, loadedCount);
    }
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A restored list stays as it is; otherwise the progress view shows until the first result
    // arrives.
    if (!hasLoaded) {
      showLoading();
    }
  }
}
