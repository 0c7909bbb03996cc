/*
 * Runs one free-text search across white and yellow pages in the background and writes both result
 * sets back into the FreeTextQuery it was given. The query's location, text, per-section counts,
 * sort order and seed go to the quick search service in one call. The nested pair reply is
 * unpacked into the query's entry lists and total counts, and deliverResult sends the query to a
 * listener.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;

import eu.tordario.ote11888.model.FreeTextQuery;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.QuickSearchService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.util.Collection;

import roboguice.RoboGuice;

public class FreeTextQueryTask extends BackgroundTask<FreeTextQuery, Void, FreeTextQuery> {
	
	private static final String tag = ClassNames.getSimpleTag(FreeTextQueryTask.class);
	
	@javax.inject.Inject
	private QuickSearchService freeTextService;

	private String fragmentTag;
	
	public FreeTextQueryTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected FreeTextQuery queryInBackground(FreeTextQuery... params) {
		FreeTextQuery freeTextQuery = params[0];
		// first holds the white pages results, second the yellow pages results
		Pair freeTextResults = freeTextService.searchFreeText(freeTextQuery.getLocation(), freeTextQuery.getQuery(), freeTextQuery.getWpCount(), freeTextQuery.getYpCount(), freeTextQuery.getSortBy(), freeTextQuery.getSeed());
		// Each half is itself a Pair of an entries collection and a Long total count; a null
		// count throws on unboxing.
		freeTextQuery.getWpEntries().addAll((Collection) ((Pair) freeTextResults.first).first);
		freeTextQuery.setWpTotalCount(((Long) ((Pair) freeTextResults.first).second).longValue());
		freeTextQuery.getYpEntries().addAll((Collection) ((Pair) freeTextResults.second).first);
		freeTextQuery.setYpTotalCount(((Long) ((Pair) freeTextResults.second).second).longValue());
		return freeTextQuery;
	}

	@Override
	protected void deliverResult(FreeTextQuery data) {
		FragmentActivity activity = getActivity();
		// The result is dropped without an activity. A listener fragment found by a non-blank tag
		// takes precedence over the activity.
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof FreeTextQueryListener) {
					((FreeTextQueryListener) fragment).onFreeTextResult(data);
					return;
				}
			}
			if (activity instanceof FreeTextQueryListener) {
				((FreeTextQueryListener) activity).onFreeTextResult(data);
				return;
			}
		}
	}
}
