/*
 * Looks up caller IDs for every entry of a call-log snapshot in the background, then delivers the
 * snapshot to a listener on the caller's activity or fragment. The worker appends the found
 * entries to the snapshot's filtered list, and deliverResult picks the receiver.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.CallLogSnapshot;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.CallerIdService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import roboguice.RoboGuice;

public class BatchCallerIdTask extends BackgroundTask<CallLogSnapshot, Void, CallLogSnapshot> {

	private static final String tag = ClassNames.getSimpleTag(BatchCallerIdTask.class);

	@javax.inject.Inject
	private CallerIdService callerIdService;

	private String fragmentTag;

	public BatchCallerIdTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		// Fills the injected service before the task runs, because queryInBackground depends on
		// it.
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected CallLogSnapshot queryInBackground(CallLogSnapshot... params) {
		CallLogSnapshot snapshot = params[0];
		try {
			List<CallLogEntry> entries = callerIdService.fetchCallerIds(snapshot.getCallLogEntries());
			// Results are appended, so entries already in the filtered list stay. On an I/O or
			// JSON failure nothing is added and the snapshot still goes back.
			snapshot.getFilteredEntries().addAll(entries);
		} catch (IOException e) {
			Log.e(tag, "Batch CallerID query failed", e);
		} catch (JSONException e) {
			Log.e(tag, "Batch CallerID query failed", e);
		}
		return snapshot;
	}

	@Override
	protected void deliverResult(CallLogSnapshot data) {
		FragmentActivity activity = getActivity();
		// With no activity the result is dropped. A tagged fragment that implements the listener
		// wins over the activity.
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof BatchCallerIdListener) {
					((BatchCallerIdListener) fragment).onBatchResult(data);
					return;
				}
			}
			if (activity instanceof BatchCallerIdListener) {
				((BatchCallerIdListener) activity).onBatchResult(data);
				return;
			}
		}
	}
}
