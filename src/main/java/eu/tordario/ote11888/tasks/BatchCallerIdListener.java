/*
 * Receives a caller-ID batch snapshot when BatchCallerIdTask finishes its lookup.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.CallLogSnapshot;

public interface BatchCallerIdListener {
	void onBatchResult(CallLogSnapshot snapshot);
}
