/*
 * The background step appends the categories found to the group in place, and failed requests are
 * only logged. The delivery step then routes the group to a listener. It prefers the fragment
 * found by the saved tag in the current activity's fragment manager, so a recreated fragment with
 * the same tag still receives the result. It falls back to the activity when no such fragment
 * listens.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.tordario.ote11888.model.CategoryGroup;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.YellowPagesService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;

import org.json.JSONException;

import roboguice.RoboGuice;

/**
 * Looks up the yellow-pages categories whose names match a CategoryGroup's name and adds them to it.
 */
public class YPCategoryTask extends BackgroundTask<CategoryGroup, Void, CategoryGroup> {

	private static final String tag = ClassNames.getSimpleTag(YPCategoryTask.class);

	@javax.inject.Inject
	private YellowPagesService yellowPagesService;
	/**
	 * Null when the task is built from an activity, so delivery goes straight to the activity.
	 */
	private String fragmentTag;

	/**
	 * The fragment must be attached; its tag routes the result back to it.
	 */
	public YPCategoryTask(Fragment fragment) {
		// The activity constructor runs first and injects members; the tag is stored afterwards.
		this(fragment.getActivity());
		this.fragmentTag = fragment.getTag();
	}

	public YPCategoryTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected CategoryGroup queryInBackground(CategoryGroup... params) {
		CategoryGroup group = params[0];
		try {
			// The group's name is the search text, and null is passed as the second argument.
			group.getCategories().addAll(yellowPagesService.searchCategories(group.getName(), null));
		} catch (JSONException e) {
			Log.e(tag, "Category search failed", e);
		} catch (IOException e) {
			Log.e(tag, "Category search failed", e);
		}
		return group;
	}

	@Override
	protected void deliverResult(CategoryGroup data) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// A blank or null tag skips the fragment lookup.
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment instanceof YPCategoryListener) {
					((YPCategoryListener) fragment).onCategoryResult(data);
					// Returning here keeps the activity from receiving the same group as well.
					return;
				}
			}
			if (activity instanceof YPCategoryListener) {
				((YPCategoryListener) activity).onCategoryResult(data);
			}
		}
	}
}
