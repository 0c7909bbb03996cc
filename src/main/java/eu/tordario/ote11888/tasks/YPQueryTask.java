/*
 * The background step runs one listings search with every parameter the query holds: location,
 * categories, keyword, free-text flag, offset, page size, sort order and seed. It stores the
 * results back in that same query. Delivery matches YPCategoryTask: the fragment found by the
 * saved tag wins, the activity is the fallback, and nothing is delivered without an activity. On
 * failure the request is logged and the query is still delivered with its entries and total
 * unchanged.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.model.YPQuery;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import roboguice.RoboGuice;

/**
 * Loads one page of yellow-pages listings for a YPQuery: its entries and the total count.
 */
public class YPQueryTask extends BackgroundTask<YPQuery, Void, YPQuery> {

	private static final String tag = ClassNames.getSimpleTag(YPQueryTask.class);

	@javax.inject.Inject
	private YellowPagesService yellowPagesService;
	/**
	 * Set only by the fragment constructor, so that delivery goes to that fragment.
	 */
	private String fragmentTag;

	/**
	 * The fragment must be attached; its tag routes the result back to it.
	 */
	public YPQueryTask(Fragment fragment) {
		this(fragment.getActivity());
		fragmentTag = fragment.getTag();
	}

	public YPQueryTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected YPQuery queryInBackground(YPQuery... params) {
		YPQuery query = params[0];
		// A query that already holds entries, such as a first page handed on, is returned as is.
		if (query.getEntries().size() <= 0) {
			try {
				// Pair.first holds the entries added to the query, and Pair.second the total
				// passed to setTotalCount.
				Pair<List<YPEntry>, Long> listings = yellowPagesService.searchListings(query.getLocation(),
						query.getCategories(), query.getKeyword(), query.isFreeText(), query.getOffset(),
						query.getPageSize(), query.getSortBy(), query.getSeed());
				query.getEntries().addAll(listings.first);
				// The total is replaced only when the request succeeds.
				query.setTotalCount(listings.second);
			} catch (JSONException e) {
				Log.e(tag, "Yellow Pages request failed", e);
			} catch (IOException e) {
				Log.e(tag, "Yellow Pages request failed", e);
			}
		}
		return query;
	}

	@Override
	protected void deliverResult(YPQuery data) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment instanceof YPQueryListener) {
					((YPQueryListener) fragment).onQueryResult(data);
					// Returning keeps the fallback from delivering the same query twice.
					return;
				}
			}
			if (activity instanceof YPQueryListener) {
				((YPQueryListener) activity).onQueryResult(data);
			}
		}
	}
}
