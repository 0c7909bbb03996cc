/*
 * Loads one page of reviews for a yellow pages entry in the background, fills the EntryReviews
 * with them and the total page count, then delivers it to a listener. Reviews already present make
 * the task skip the request, so a loaded page is kept as is. When built from a holoeverywhere
 * fragment, the task keeps that fragment's tag so delivery reaches the fragment before the
 * activity.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import eu.tordario.ote11888.model.EntryReviews;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;

import org.json.JSONException;

import roboguice.RoboGuice;

public class YellowPagesTask extends BackgroundTask<EntryReviews, Void, EntryReviews> {
	
	private static final String tag = ClassNames.getSimpleTag(YellowPagesTask.class);

	@javax.inject.Inject
	private YellowPagesService yellowPagesService;
	private String fragmentTag;
	
	public YellowPagesTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	public YellowPagesTask(org.holoeverywhere.app.Fragment fragment) {
		this(fragment.getSupportActivity());
		fragmentTag = fragment.getTag();
	}
	
	@Override
	protected EntryReviews queryInBackground(EntryReviews... params) {
		EntryReviews reviews = params[0];
		if (reviews.getReviews().size() <= 0) {
			try {
				// The entry and the page number select the page to fetch. JSON, I/O and parse
				// failures are logged and leave the reviews and page count unchanged.
				Pair result = yellowPagesService.getReviews(reviews.getEntry(), reviews.getPage());
				// result.first holds the reviews, and result.second holds the total number of pages
				// as a Long.
				reviews.getReviews().addAll((Collection) result.first);
				reviews.setTotalPages(((Long) result.second).longValue());
			} catch (JSONException e) {
				Log.e(tag, "Yellow Pages request failed", e);
			} catch (IOException e) {
				Log.e(tag, "Yellow Pages request failed", e);
			} catch (ParseException e) {
				Log.e(tag, "Yellow Pages request failed", e);
			}
		}
		return reviews;
	}

	@Override
	protected void deliverResult(EntryReviews data) {
		FragmentActivity activity = getActivity();
		// Without an activity nothing is delivered. The fragment is looked up again by tag, so a
		// recreated fragment with that tag still gets the result.
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof YellowPagesListener) {
					((YellowPagesListener) fragment).onYellowPagesResult(data);
					return;
				}
			}
			if (activity instanceof YellowPagesListener) {
				((YellowPagesListener) activity).onYellowPagesResult(data);
				return;
			}
		}
	}
}
