/*
 * Handles taps on a map marker's info window by looking up the marker id in the map fragment's
 * marker-to-entry map. A found entry is opened in the details screen with the fragment's location
 * and the map's current zoom; the tap is ignored when no entry matches or the fragment is
 * detached.
 */
package eu.tordario.ote11888.activities;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.Marker;

import eu.tordario.ote11888.model.YPEntry;

class MarkerInfoClickListener implements OnInfoWindowClickListener {
	final YPMapFragment fragment;

	private final GoogleMap map;

	MarkerInfoClickListener(YPMapFragment fragment, GoogleMap map) {
		this.fragment = fragment;
		this.map = map;
	}

	@Override
	public void onInfoWindowClick(Marker source) {
		YPEntry entry = fragment.markerEntries.get(source.getId());
		if (entry != null) {
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				((YPItemListActivity) activity).openDetails(entry, fragment.location, map.getCameraPosition().zoom);
			}
		}
	}
}
