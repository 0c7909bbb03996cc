/*
 * Activity callbacks for a reverse geocode: a found location or a failure.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.LocationInfo;

public interface ReverseGeolocationListener {
	void onReverseGeolocationResult(LocationInfo result);
	void onReverseGeolocationFailed();
}
