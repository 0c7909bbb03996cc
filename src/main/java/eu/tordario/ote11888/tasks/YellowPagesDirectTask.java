/*
 * Fetches a single yellow pages listing by id in the background, stores it on the YPDirectQuery,
 * then delivers the query to a listener fragment or activity. The query's text is passed to the
 * yellow pages service as the listing id.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.tordario.ote11888.model.YPDirectQuery;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;

import org.json.JSONException;

import roboguice.RoboGuice;

public class YellowPagesDirectTask extends BackgroundTask<YPDirectQuery, Void, YPDirectQuery> {
	
	private static final String tag = ClassNames.getSimpleTag(YellowPagesDirectTask.class);
	
	private String fragmentTag;
	
	@javax.inject.Inject
	private YellowPagesService yellowPagesService;
	
	public YellowPagesDirectTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}


	@Override
	protected YPDirectQuery queryInBackground(YPDirectQuery... params) {
		YPDirectQuery query = params[0];
		try {
			// On a JSON or I/O failure setEntry is never called, so the query keeps whatever entry
			// it had and is still delivered.
			query.setEntry(yellowPagesService.getListingById(query.getQuery()));
		} catch (JSONException e) {
			Log.e(tag, "Yellow Pages request failed", e);
		} catch (IOException e) {
			Log.e(tag, "Yellow Pages request failed", e);
		}
		return query;
	}

	@Override
	protected void deliverResult(YPDirectQuery data) {
		FragmentActivity activity = getActivity();
		// The result is dropped without an activity. A listener fragment found by a non-blank tag
		// is preferred over the activity.
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof YellowPagesDirectListener) {
					((YellowPagesDirectListener) fragment).onYellowPagesDirectResult(data);
					return;
				}
			}
			if (activity instanceof YellowPagesDirectListener) {
				((YellowPagesDirectListener) activity).onYellowPagesDirectResult(data);
				return;
			}
		}
	}
}
