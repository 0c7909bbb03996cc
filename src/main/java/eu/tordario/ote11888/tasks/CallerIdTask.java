/*
 * Collects call-log entries that match a filter on a background thread and hands the filled
 * FilteredCallLog to a listener fragment or activity. The worker reads the filter from the given
 * log, asks the call-log service for matches and appends them to the log's entries.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.FilteredCallLog;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.CallLogService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.util.List;

import roboguice.RoboGuice;

public class CallerIdTask extends BackgroundTask<FilteredCallLog, Void, FilteredCallLog> {
	
	private static final String tag = ClassNames.getSimpleTag(CallerIdTask.class);
	
	@javax.inject.Inject
	private CallLogService callLogService;
	private String fragmentTag;
	
	public CallerIdTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected FilteredCallLog queryInBackground(FilteredCallLog... params) {
		FilteredCallLog filteredLog = params[0];
		List<CallLogEntry> filteredEntries = callLogService.findEntries(filteredLog.getFilter());
		// Appends instead of replacing, so running the same log twice keeps earlier entries
		// alongside the new ones.
		filteredLog.getEntries().addAll(filteredEntries);
		return filteredLog;
	}

	@Override
	protected void deliverResult(FilteredCallLog data) {
		FragmentActivity activity = getActivity();
		// Without an activity the result is dropped. A fragment found by a non-blank tag is tried
		// before the activity.
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof CallerIdListener) {
					((CallerIdListener) fragment).onCallerIdResult(data);
					return;
				}
			}
			if (activity instanceof CallerIdListener) {
				((CallerIdListener) activity).onCallerIdResult(data);
				return;
			}
		}
	}
}
