/*
 * Receives a location group after its geocoded locations are appended.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.LocationGroup;

public interface GeolocationListener {
	void onGeolocationResult(LocationGroup result);
}
