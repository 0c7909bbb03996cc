/*
 * Receives the filtered call log once CallerIdTask has gathered its entries.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.FilteredCallLog;

public interface CallerIdListener {
	void onCallerIdResult(FilteredCallLog filteredLog);
}
