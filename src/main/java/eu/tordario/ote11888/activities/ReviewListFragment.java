/*
 * Shows a paged list of reviews for the entry passed in the host activity's intent. onResume sends
 * the first page request through YellowPagesTask when nothing is loaded or pending, and each
 * result arrives in onYellowPagesResult. That method appends to the ReviewAdapter wrapped by a
 * LoadMoreAdapter and keeps the load-more row on while the reported page total exceeds the pages
 * loaded; onLoadMore asks for the next page. The flags and page count shared by these steps are
 * saved with the loaded reviews, so a recreated fragment shows them without querying again.
 */
package eu.tordario.ote11888.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.ReviewAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.EntryReviews;
import eu.tordario.ote11888.model.Review;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.adapter.AdapterLoadListener;
import eu.tordario.ote11888.net.adapter.LoadMoreAdapter;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.tasks.YellowPagesListener;
import eu.tordario.ote11888.tasks.YellowPagesTask;
import eu.tordario.ote11888.ui.base.BaseListFragment;

import javax.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

import roboguice.inject.InjectView;

/**
 * Fragment allowing the user to browse the entry reviews
 */
public class ReviewListFragment extends BaseListFragment implements YellowPagesListener, AdapterLoadListener<ReviewAdapter> {

	private static final String                tag = ClassNames.getSimpleTag(ReviewListFragment.class);
	/**
	 * The prefix keeps these keys apart from other entries in the same saved-state Bundle.
	 */
	private static final String stateKeyPrefix = "STATE" + tag;

	private static final String queryPendingKey = stateKeyPrefix + ".QueryPending";
	private static final String queryResultsKey = stateKeyPrefix + ".QueryResults";
	private static final String queryResultsPendingKey = stateKeyPrefix + ".QueryResultsPending";
	private static final String pageCountKey = stateKeyPrefix + ".PageCount";

	@Inject
	private AppConfig appModel;

	@Inject
	private AnalyticsTracker errorReporter;

	@InjectView(R.id.progress)
	private View progressView;

	@InjectView(android.R.id.empty)
	private View emptyView;

	private YPEntry entry;

	/**
	 * The list of reviews to display
	 */
	private List<Review> reviews;

	/**
	 * The number of review pages loaded
	 */
	private int pagesLoaded = 0;

	/**
	 * Whether a server query is currently pending
	 */
	private boolean queryPending = false;

	/**
	 * Whether query results have been loaded
	 */
	private boolean hasResults = false;

	/**
	 * Decides whether the LoadMoreAdapter starts with its loading row on; it is cleared when a
	 * result reports more pages than have been loaded.
	 */
	private boolean allPagesLoaded = true;

	/**
	 * Update the contents visibility according to the number of query results
	 */
	private void updateVisibility() {
		// When no list view is available, the paging state goes back to its initial values instead
		// of touching views. With hasResults and queryPending both false, the next onResume
		// requests page 1 again.
		View listView = null;
		try {
			listView = getListView();
		} catch (IllegalStateException e) {
			// Only this exact message is treated as expected; any other IllegalStateException is
			// logged and reported.
			if ("Content view not yet created".equals(e.getMessage())) {
				// Can safely ignore
			} else {
				Log.e(tag, "Cannot get listView", e);
				errorReporter.reportError("Cannot get listView", e);
			}
		}
		if (listView == null) {
			pagesLoaded = 0;
			queryPending = false;
			hasResults = false;
			allPagesLoaded = true;
		} else {
			if (getListAdapter().getCount() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			progressView.setVisibility(View.GONE);
		}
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
	public void onYellowPagesResult(EntryReviews result) {
		// A result that arrives after the fragment is detached is dropped, and queryPending stays
		// true.
		if (getActivity() == null)
			return;

		List<Review> reviews = result.getReviews();
		LoadMoreAdapter<ReviewAdapter> adapter = (LoadMoreAdapter<ReviewAdapter>) getListAdapter();
		if (adapter == null) {
			// With no adapter there is nothing to fill, so the state is reset as in
			// updateVisibility.
			pagesLoaded = 0;
			queryPending = false;
			hasResults = false;
			allPagesLoaded = true;
		} else {
			ReviewAdapter reviewAdapter = adapter.getWrappedAdapter();
			// Change notifications are off while the page is appended and are sent once, by
			// notifyDataSetChanged below.
			reviewAdapter.setNotifyOnChange(false);

			if (reviews != null) {
				for (Review review : reviews) {
					reviewAdapter.add(review);
				}
			}

			pagesLoaded++;
			// For example, with 3 total pages and pagesLoaded now 2 the load-more row stays on;
			// after the third page it is removed.
			if (result.getTotalPages() > pagesLoaded) {
				allPagesLoaded = false;
				adapter.enableLoadMore();
			} else {
				allPagesLoaded = true;
				adapter.disableLoadMore();
			}

			reviewAdapter.notifyDataSetChanged();
			adapter.onDataReady();

			queryPending = false;
			hasResults = true;

			updateVisibility();
		}
	}

	@Override
	public boolean onLoadMore(LoadMoreAdapter<ReviewAdapter> adapter) {
		// The pending flag stops repeated load-more calls from starting overlapping requests.
		// Pages count from 1, so the next page is pagesLoaded + 1.
		if (!queryPending) {
			EntryReviews request = new EntryReviews(entry, pagesLoaded + 1);
			new YellowPagesTask(this).execute(request);
			queryPending = true;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// reviews starts empty and is replaced below by the saved list when one exists.
		reviews = new ArrayList<Review>();
		entry = getActivity().getIntent().getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY);

		if (savedState != null) {
			// Restores the reviews kept by onSaveInstanceState. The saved flag holds the negation
			// of allPagesLoaded, so it is negated back.
			ArrayList<Review> queryResults = savedState.getParcelableArrayList(queryResultsKey);
			if (queryResults != null) {
				reviews = queryResults;
				hasResults = true;
				allPagesLoaded = !savedState.getBoolean(queryResultsPendingKey, false);
			}

			queryPending = savedState.getBoolean(queryPendingKey);
			pagesLoaded = savedState.getInt(pageCountKey, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View rootView = inflater.inflate(R.layout.fragment_yp_item_details_reviews, container, false);

		FragmentActivity activity = getActivity();
		// The adapter gets its own copy of reviews, so the field changes only when onPause copies
		// the adapter's items back.
		ReviewAdapter adapter = new ReviewAdapter(activity, R.layout.list_item_review, new ArrayList<Review>(reviews));
		// The loading row starts on only when restored state says more pages remain.
		LoadMoreAdapter<ReviewAdapter> wrapperAdapter = new LoadMoreAdapter<ReviewAdapter>(activity, adapter,
				R.layout.list_item_loading, !allPagesLoaded);
		wrapperAdapter.setLoadListener(this);
		setListAdapter(wrapperAdapter);

		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPause() {
		super.onPause();

		// Copying the shown items back into reviews lets a view rebuilt by onCreateView show what
		// was already loaded.
		ReviewAdapter adapter = ((LoadMoreAdapter<ReviewAdapter>) getListAdapter()).getWrappedAdapter();
		reviews.clear();
		for (int i = 0, size = adapter.getCount(); i < size; i++) {
			reviews.add(adapter.getItem(i));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// With results, only visibility is refreshed, and with a request in flight progress is
		// shown. Otherwise page 1 is requested if a network connection exists, or the empty view
		// is shown.
		if (hasResults) {
			updateVisibility();
		} else if (queryPending) {
			showProgress();
		} else {
			// Check connection
			if (!AppUtils.hasNetworkConnection(getActivity(), true)) {
				showEmpty();
			} else {
				showProgress();
				EntryReviews request = new EntryReviews(entry, 1);
				new YellowPagesTask(this).execute(request);
				queryPending = true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The pending flag is saved even when no results exist yet; the list, flag and page count
		// follow only when results exist.
		outState.putBoolean(queryPendingKey, queryPending);

		if (hasResults) {
			LoadMoreAdapter<ReviewAdapter> wrapperAdapter = (LoadMoreAdapter<ReviewAdapter>) getListAdapter();
			if (wrapperAdapter != null) {
				ReviewAdapter adapter = wrapperAdapter.getWrappedAdapter();

				ArrayList<Review> list = new ArrayList<Review>();
				for (int i = 0, size = adapter.getCount(); i < size; i++) {
					list.add(adapter.getItem(i));
				}
				outState.putParcelableArrayList(queryResultsKey, list);
				outState.putBoolean(queryResultsPendingKey, !allPagesLoaded);
				outState.putInt(pageCountKey, pagesLoaded);
			}
		}
	}
}
