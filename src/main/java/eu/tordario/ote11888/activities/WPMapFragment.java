/*
 * Map page for a single white-pages entry. onCreate restores a saved camera position, onCreateView
 * reads the entry and zoom from the activity intent and configures the map controls, and onResume
 * positions the camera and draws the entry's marker. onPause records the current camera so that
 * the next resume or saved state returns to it. onResume relies on entry having been set in
 * onCreateView.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TransparentOverlayFragment;

import org.apache.commons.lang3.StringUtils;

public class WPMapFragment extends TransparentOverlayFragment
{
    private static final String TAG = ClassNames.getSimpleTag(WPMapFragment.class);
    /**
     * Bundle key for the saved camera position, built from the class tag.
     */
    private static final String stateKey = "STATE" + TAG;
    private static final String positionKey = stateKey + ".Position";

    /**
     * Null means no saved view, in which case onResume centers on the entry at zoom.
     */
    private CameraPosition cameraPosition = null;
    private WPEntry entry;
    /**
     * Overwritten from the intent in onCreateView, which also falls back to 14.
     */
    private float zoom = 14.0f;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        cameraPosition = null;
        if (savedInstanceState != null)
        {
            cameraPosition = savedInstanceState.getParcelable(positionKey);
            // Taken out of the bundle before it is passed on to super.onCreate.
            savedInstanceState.remove(positionKey);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Intent intent = getActivity().getIntent();
        entry = intent.getParcelableExtra(WPItemDetailsActivity.entryExtra);
        zoom  = intent.getFloatExtra(WPItemDetailsActivity.zoomExtra, 14.0f);

        GoogleMap map = getMap();
        // getMap may return null; each map step here, in onPause and in onResume is then skipped.
        if (map != null)
        {
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);

            // Enable myLocation
            map.setMyLocationEnabled(true);
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        GoogleMap map = getMap();
        if (map != null)
        {
            // Captured on pause, so the user's pan and zoom are kept for the next resume and for
            // onSaveInstanceState.
            cameraPosition = map.getCameraPosition();
            // The listener is removed on pause and a new one is set on resume.
            map.setOnInfoWindowClickListener(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        GoogleMap map = getMap();
        if (map != null)
        {
            map.setOnInfoWindowClickListener(new WPMapInfoWindowClickListener(this));
            // positionY is used as latitude and positionX as longitude.
            LatLng entryLatLng = new LatLng(entry.getPositionY(), entry.getPositionX());
            // A saved camera takes precedence over the entry position, so after the first pause
            // the map reopens where the user left it.
            final CameraUpdate camera = cameraPosition == null ? CameraUpdateFactory.newLatLngZoom(entryLatLng, zoom) : //
            CameraUpdateFactory.newCameraPosition(cameraPosition);
            map.moveCamera(camera);

            final String titleText = StringUtils.defaultString(entry.getTitle());
            final String categoryText = StringUtils.defaultString(entry.getCategory());
            MarkerOptions markerOptions = new MarkerOptions().position(entryLatLng).title(titleText);
            // The category becomes the marker snippet only when it differs from the title.
            if (!categoryText.equals(titleText))
            {
                markerOptions = markerOptions.snippet(categoryText);
            }
            // Clearing first keeps repeated resumes from stacking duplicate markers.
            map.clear();
            map.addMarker(markerOptions);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // May store null if no camera was captured; onCreate then reads back null and onResume
        // centers on the entry.
        outState.putParcelable(positionKey, cameraPosition);
    }
}
