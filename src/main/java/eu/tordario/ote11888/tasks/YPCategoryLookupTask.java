/*
 * Runs as a BackgroundTask. queryInBackground fills the query's category list from
 * YellowPagesService for its location. deliverResult then hands that same object to the activity,
 * if the activity implements YPCategoryLookupListener. A failed request is only logged, so the
 * listener still gets the query, with no categories added.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.tordario.ote11888.model.LocationCategories;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;

import org.json.JSONException;

import roboguice.RoboGuice;

/**
 * Finds which of the configured categories have businesses near a location, with their counts, and
 * adds them to the LocationCategories.
 */
public class YPCategoryLookupTask extends BackgroundTask<LocationCategories, Void, LocationCategories> {

	private static final String tag = ClassNames.getSimpleTag(YPCategoryLookupTask.class);

	@javax.inject.Inject
	private YellowPagesService yellowPagesService;

	public YPCategoryLookupTask(FragmentActivity activity) {
		// Members are injected right after the superclass constructor, so yellowPagesService is
		// set before the task can run.
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected LocationCategories queryInBackground(LocationCategories... params) {
		// Only the first parameter is used. It is changed in place and returned.
		LocationCategories query = params[0];
		try {
			query.getCategories().addAll(yellowPagesService.getCategoriesNearby(query.getLocation()));
		} catch (JSONException e) {
			Log.e(tag, "Nearby categories request failed", e);
		} catch (IOException e) {
			Log.e(tag, "Nearby categories request failed", e);
		}
		return query;
	}

	@Override
	protected void deliverResult(LocationCategories data) {
		FragmentActivity activity = getActivity();
		// A null or non-listener activity fails the instanceof check, and the result is dropped.
		if (activity instanceof YPCategoryLookupListener) {
			((YPCategoryLookupListener) activity).onCategoryLookupResult(data);
		}
	}
}
