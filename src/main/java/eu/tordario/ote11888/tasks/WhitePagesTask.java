/*
 * Fetches one page of white pages listings in the background, stores the entries and total count
 * in the WPQuery, then delivers the query to a listener. A query that already holds entries is
 * returned untouched, so a loaded page is not requested again. When built from a holoeverywhere
 * fragment, the task keeps that fragment's tag to route the result back to it before trying the
 * activity.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import eu.tordario.ote11888.model.WPQuery;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.WhitePagesService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONException;

import roboguice.RoboGuice;

public class WhitePagesTask extends BackgroundTask<WPQuery, Void, WPQuery> {
	
	private static final String tag = ClassNames.getSimpleTag(WhitePagesTask.class);
	
	@javax.inject.Inject
	private WhitePagesService whitePagesService;
	private String fragmentTag;
	
	public WhitePagesTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}
	
	public WhitePagesTask(org.holoeverywhere.app.Fragment fragment) {
		this(fragment.getSupportActivity());
		fragmentTag = fragment.getTag();
	}

	@Override
	protected WPQuery queryInBackground(WPQuery... params) {
		WPQuery query = params[0];
		// Example: a query already carrying 20 entries skips the search and comes back with its
		// entries and total count unchanged.
		if (query.getEntries().size() <= 0) {
			try {
				Pair whitePages = whitePagesService.search(query.getLocation(), query.getKeyword(), query.getStart(), query.getPageSize(), query.getSortBy(), query.getSeed());
				// first is the entry collection, and second is the total count.
				query.getEntries().addAll((Collection) whitePages.first);
				// The count is set after the entries. A failure in the search leaves both as they
				// were, and the query is still returned.
				query.setTotalCount(((Long) whitePages.second).longValue());
			} catch (JSONException e) {
				Log.e(tag, "White Pages request failed", e);
			} catch (IOException e) {
				Log.e(tag, "White Pages request failed", e);
			}
		}
		return query;
	}

	@Override
	protected void deliverResult(WPQuery data) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof WhitePagesListener) {
					((WhitePagesListener) fragment).onWhitePagesResult(data);
					return;
				}
			}
			if (activity instanceof WhitePagesListener) {
				((WhitePagesListener) activity).onWhitePagesResult(data);
				return;
			}
		}
	}
}
