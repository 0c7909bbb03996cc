/*
 * Shows the entry from the hosting activity's intent as a single marker on a map tab. onCreateView
 * reads the entry and zoom and sets up gestures and controls. onResume positions the camera,
 * redraws the marker and installs the info-window listener, and onPause records the camera
 * position and removes that listener. The recorded position goes through the saved state, so after
 * recreation the map reopens where the user left it instead of re-centring on the entry.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TransparentOverlayFragment;

import org.apache.commons.lang3.StringUtils;

public class YPItemMapFragment extends TransparentOverlayFragment {

    private static final String LOG_TAG = ClassNames.getSimpleTag(YPItemMapFragment.class);
    private static final String STATE_PREFIX = "STATE" + LOG_TAG;
    private static final String KEY_POSITION = STATE_PREFIX + ".Position";

    private YPEntry entry;
    private CameraPosition cameraPosition = null;
    /**
     * Default zoom, replaced in onCreateView by EXTRA_ZOOM when that extra is present.
     */
    private float zoom = 14.0F;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reset first so that, without saved state, the camera centres on the entry.
        cameraPosition = null;
        if (savedInstanceState != null) {
            cameraPosition = savedInstanceState.getParcelable(KEY_POSITION);
            // The key is removed before super.onCreate, so the superclass never sees the camera
            // entry in the bundle.
            savedInstanceState.remove(KEY_POSITION);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final Intent intent = getActivity().getIntent();
        entry = intent.getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY);
        zoom = intent.getFloatExtra(YPItemDetailsActivity.EXTRA_ZOOM, 14.0F);
        // getMap may return null; settings are then skipped, and onResume and onPause do nothing
        // with the map.
        final GoogleMap map = getMap();
        if (map != null) {
            final UiSettings settings = map.getUiSettings();
            settings.setCompassEnabled(false);
            settings.setMyLocationButtonEnabled(true);
            settings.setRotateGesturesEnabled(false);
            settings.setScrollGesturesEnabled(true);
            settings.setTiltGesturesEnabled(false);
            settings.setZoomControlsEnabled(true);
            settings.setZoomGesturesEnabled(true);
            // The my-location layer needs location permission at runtime; the details activity
            // adds this tab only when AppUtils.hasMapsPermissions is true.
            map.setMyLocationEnabled(true);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        final GoogleMap map = getMap();
        if (map != null) {
            // Captured on every pause so the next onResume restores the user's pan and zoom.
            cameraPosition = map.getCameraPosition();
            map.setOnInfoWindowClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final GoogleMap map = getMap();
        if (map != null) {
            map.setOnInfoWindowClickListener(new YPItemMapInfoWindowListener(this));
            // positionY is used as latitude and positionX as longitude.
            final LatLng position = new LatLng(entry.getPositionY(), entry.getPositionX());
            // A captured camera wins over the entry: the first resume centres on the entry at zoom
            // 14 by default, and after a pan and a pause the panned view comes back.
            map.moveCamera(cameraPosition == null
                    ? CameraUpdateFactory.newLatLngZoom(position, zoom)
                    : CameraUpdateFactory.newCameraPosition(cameraPosition));
            final String name = StringUtils.defaultString(entry.getTitle());
            // The category is used unless null, in which case the small description is, as in the
            // details tab.
            final String category = StringUtils.defaultString(entry.getCategory(), entry.getSmallDescription());
            MarkerOptions options = new MarkerOptions()
                    .position(position)
                    .title(name);
            // The snippet is left out when it would repeat the title.
            if (!category.equals(name)) {
                options = options.snippet(category);
            }
            // Clearing first keeps exactly one marker, however many times the fragment resumes.
            map.clear();
            map.addMarker(options);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position captured at the last pause, or null if none was captured.
        outState.putParcelable(KEY_POSITION, cameraPosition);
    }
}
