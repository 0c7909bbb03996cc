/*
 * Shows search results as markers on the map that getMap returns from the superclass. showEntries,
 * called by the list fragment for each result page, adds a marker for each entry with nonzero
 * coordinates, keeps those entries and widens the camera to include them. markerEntries maps
 * marker ids to entries so MarkerInfoClickListener can open details; it is attached in onResume
 * and removed in onPause. Each resume clears the map and rebuilds the markers from the kept
 * entries, and the entries and camera position are saved in the instance state and restored in
 * onCreate.
 */
package eu.tordario.ote11888.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TransparentOverlayFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YPMapFragment extends TransparentOverlayFragment {

	private static final String                tag = ClassNames.getSimpleTag(YPMapFragment.class);
	private static final String stateKeyPrefix = "STATE" + tag;

	private static final String markersKey = stateKeyPrefix + ".Markers";
	private static final String positionKey = stateKeyPrefix + ".Position";

	/**
	 * Read from the intent in onCreateView; onResume centres on it when no camera was kept, and
	 * the info-window listener passes it on.
	 */
	LocationInfo location;

	/**
	 * Set on pause or from restored state; when non-null it replaces the default centring in
	 * onResume.
	 */
	private CameraPosition cameraPosition = null;

	private ArrayList<YPEntry> entries = new ArrayList<YPEntry>();

	/**
	 * Rebuilt whenever markers are redrawn, since the ids belong to the markers currently on the
	 * map.
	 */
	final Map<String, YPEntry> markerEntries = new HashMap<String, YPEntry>();

	/**
	 * Without current bounds the camera frames only the pins: a single pin is centred at the
	 * current zoom, and several fit their bounding box. With current bounds, the visible region is
	 * grown to cover the pins. The move is animated when the view is selected and instant
	 * otherwise.
	 */
	private void fitCamera(List<YPEntry> entries, boolean includeCurrentBounds) {
		GoogleMap map = getMap();
		if (map == null)
			return;

		List<LatLng> pins = new ArrayList<LatLng>();
		for (YPEntry entry : entries) {
			Double lng = entry.getPositionX();
			Double lat = entry.getPositionY();
			// A zero on either coordinate counts as no position, the same test addEntryMarker
			// uses.
			if (lng != 0 && lat != 0) {
				pins.add(new LatLng(lat, lng));
			}
		}

		if (pins.size() == 0)
			return;

		CameraUpdate newPosition;
		LatLng position = pins.get(0);

		Projection projection = map.getProjection();
		VisibleRegion visibleRegion = projection.getVisibleRegion();
		LatLngBounds bounds = visibleRegion.latLngBounds; // Current bounds

		if (pins.size() == 1) {
			if (includeCurrentBounds) {
				newPosition = CameraUpdateFactory.newLatLngBounds(bounds.including(position), 0);
			} else {
				newPosition = CameraUpdateFactory.newLatLng(position);
			}
		} else {
			int firstIndex;
			if (includeCurrentBounds) {
				firstIndex = 0;
			} else {
				bounds = new LatLngBounds(position, position); // Fresh bounds
				// The bounds already hold the first pin, so the loop starts at index 1.
				firstIndex = 1;
			}
			for (int i = firstIndex; i < pins.size(); i++) {
				position = pins.get(i);
				bounds = bounds.including(position);
			}
			newPosition = CameraUpdateFactory.newLatLngBounds(bounds, 0);
		}

		if (getView().isSelected()) {
			map.animateCamera(newPosition);
		} else {
			map.moveCamera(newPosition);
		}
	}

	/**
	 * Returns whether a marker was added, recording the entry under the new marker's id. The
	 * snippet is the first format of the entry, or the second when the first is empty, and it is
	 * left off when it equals the title.
	 */
	private boolean addEntryMarker(GoogleMap map, YPEntry entry, boolean updateCamera) {
		Double lng = entry.getPositionX();
		Double lat = entry.getPositionY();
		boolean added;
		if (lng != 0 && lat != 0) {
			LatLng position = new LatLng(lat, lng);

			String title = org.apache.commons.lang3.StringUtils.defaultString(entry.getTitle());
			String snippet = org.apache.commons.lang3.StringUtils.defaultIfEmpty(entry.format(true, false, false), entry.format(false, false, true));

			MarkerOptions marker = new MarkerOptions().position(position).title(title);
			if (!snippet.equals(title)) {
				marker = marker.snippet(snippet);
			}
			Marker pin = map.addMarker(marker);
			markerEntries.put(pin.getId(), entry);

			if (updateCamera) {
				Projection projection = map.getProjection();
				VisibleRegion visibleRegion = projection.getVisibleRegion();
				LatLngBounds bounds = visibleRegion.latLngBounds; // Current bounds
				CameraUpdate newPosition = CameraUpdateFactory.newLatLngBounds(bounds.including(position), 0);
				if (getView().isSelected()) {
					map.animateCamera(newPosition);
				} else {
					map.moveCamera(newPosition);
				}
			}
			added = true;
		} else {
			added = false;
		}
		return added;
	}

	public void showEntries(List<YPEntry> entries) {
		GoogleMap map = getMap();
		if (map == null)
			return;
		for (YPEntry entry : entries) {
			if (addEntryMarker(map, entry, false)) {
				// Only entries that got a marker are kept. Their markers are drawn again on each
				// resume.
				this.entries.add(entry);
			}
		}
		// fitCamera gets the whole page, but it skips entries without a position by the same test.
		if (entries.size() > 0) {
			fitCamera(entries, true);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		if (savedState != null) {
			ArrayList<YPEntry> markers = savedState.getParcelableArrayList(markersKey);
			if (markers != null) {
				entries = markers;
			}

			cameraPosition = savedState.getParcelable(positionKey);

			// The saved keys are removed before super.onCreate receives the bundle.
			savedState.remove(markersKey);
			savedState.remove(positionKey);
		}
		super.onCreate(savedState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View rootView = super.onCreateView(inflater, container, savedState);

		location = getActivity().getIntent().getParcelableExtra(YPItemListActivity.EXTRA_LOCATION);

		GoogleMap map = getMap();
		if (map != null) {
			UiSettings settings = map.getUiSettings();
			settings.setCompassEnabled(false);
			settings.setMyLocationButtonEnabled(true);
			settings.setRotateGesturesEnabled(false);
			settings.setScrollGesturesEnabled(true);
			settings.setTiltGesturesEnabled(false);
			settings.setZoomControlsEnabled(true);
			settings.setZoomGesturesEnabled(true);

			map.setMyLocationEnabled(true);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		GoogleMap map = getMap();
		if (map != null) {
			// The camera is kept so that onResume restores the user's view.
			cameraPosition = map.getCameraPosition();
			// The listener is detached while paused, and onResume attaches a fresh one bound to
			// the current map.
			map.setOnInfoWindowClickListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleMap map = getMap();
		if (map != null) {
			map.setOnInfoWindowClickListener(new MarkerInfoClickListener(this, map));

			CameraUpdate cameraUpdate;
			if (cameraPosition == null) {
				// With no kept camera, the map centres on the search location at zoom 14.
				Location centre = this.location.getLocation();
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(centre.getLatitude(), centre.getLongitude()), 14);
			} else {
				cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
			}
			map.moveCamera(cameraUpdate);

			// The kept entries' markers are drawn afresh.
			map.clear();
			// After clear, the old ids match no marker.
			markerEntries.clear();
			for (YPEntry entry : entries) {
				addEntryMarker(map, entry, false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		GoogleMap map = getMap();
		outState.putParcelableArrayList(markersKey, entries);
		// When there is no map, a null position is saved, so on restore onResume falls back to
		// centring on the location.
		outState.putParcelable(positionKey, map != null ? map.getCameraPosition() : null);
	}
}
