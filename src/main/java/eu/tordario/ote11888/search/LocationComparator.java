package eu.tordario.ote11888.search;

import eu.tordario.ote11888.adapter.LocationAdapter;
import eu.tordario.ote11888.model.LocationInfo;

import java.util.Comparator;

/**
 * Compares {@link LocationInfo LocationInfos} for adding to {@link LocationAdapter LocationAdapter}.
 * Has reference to outer {@link LocationDialog LocationDialog} instance.
 * 
 */
class LocationComparator implements Comparator {
	final LocationDialog dialog;

	LocationComparator(LocationDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Uses String.compareTo on LocationAdapter.formatLocation text, so ordering is case-sensitive
	 * and by character value, not locale-aware.
	 */
	public int compareLocations(LocationInfo l1, LocationInfo l2) {
		return LocationAdapter.formatLocation(l1).compareTo(LocationAdapter.formatLocation(l2));
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLocations((LocationInfo) lhs, (LocationInfo) rhs);
	}
}
