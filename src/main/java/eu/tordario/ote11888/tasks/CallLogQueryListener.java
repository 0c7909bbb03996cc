/*
 * Service callbacks for a call-log lookup: its start and its finished batch.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.CallLogBatch;

public interface CallLogQueryListener {
	void onCallLogResult(CallLogBatch result);
	void onLookupStarted();
}
