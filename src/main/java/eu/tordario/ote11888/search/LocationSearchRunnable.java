/*
 * Scheduled by LocationDialog through its delayed executor. When it runs, it executes the
 * geolocation task with a LocationGroup holding the query and the complete flag.
 */
package eu.tordario.ote11888.search;

import eu.tordario.ote11888.model.LocationGroup;
import eu.tordario.ote11888.tasks.GeolocationTask;

class LocationSearchRunnable implements Runnable {
	final LocationDialog dialog;
	private final GeolocationTask searchTask;
	private final String query;
	/**
	 * Set by doSearch searches and cleared by searches that come from typing.
	 */
	private final boolean complete;

	LocationSearchRunnable(LocationDialog dialog, GeolocationTask searchTask, String query, boolean complete) {
		this.dialog = dialog;
		this.searchTask = searchTask;
		this.query = query;
		this.complete = complete;
	}

	@Override
	public void run() {
		searchTask.execute(new LocationGroup(query, complete));
	}
}
