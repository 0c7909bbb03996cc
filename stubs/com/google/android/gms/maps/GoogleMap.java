// Stand-in for Google Maps Android API v2's GoogleMap: a map drawn as a plain view. It keeps the
// camera (target, zoom) and the markers; each marker shows as a small label at its place, and a
// click on that label stands for a tap on the marker's info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    /** Holds the marker labels; the views the app adds to the map's root go above it. */
    private final FrameLayout markerLayer;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;

    GoogleMap(ViewGroup root) {
        markerLayer = new FrameLayout(root.getContext());
        root.addView(markerLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        markerLayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkers();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Kept only: the stand-in has no location to show. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.apply(camera, getWidth(), getHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom));
        camera = new CameraPosition(moved.target, zoom);
        placeMarkers();
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A snapshot of the current camera and view size. */
    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        // Ids come from the list's size, so after clear() they start again at "m0"; the library
        // keeps ids unique for the map's life.
        final Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);

        // Each marker shows its title and snippet at all times here, while the library draws a pin
        // and shows the info window only on a tap or showInfoWindow.
        TextView label = new TextView(markerLayer.getContext());
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        label.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.WHITE);
        int padding = Math.round(4 * markerLayer.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setTag(marker);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        markerLayer.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeMarkers();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        markerLayer.removeAllViews();
    }

    /** The markers added so far, oldest first. Not in the real API: it lets tests read them. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Puts each label with its bottom centre on its marker's point. */
    private void placeMarkers() {
        Projection projection = getProjection();
        for (int i = 0; i < markerLayer.getChildCount(); i++) {
            View label = markerLayer.getChildAt(i);
            PointF point = projection.toScreenLocation(((Marker) label.getTag()).getPosition());
            label.setTranslationX(point.x - label.getWidth() / 2f);
            label.setTranslationY(point.y - label.getHeight());
        }
    }

    /** The view's width in pixels, or the screen's before the view is laid out. */
    private int getWidth() {
        int width = markerLayer.getWidth();
        // The library instead throws IllegalStateException for newLatLngBounds before layout.
        return width > 0 ? width : screen().widthPixels;
    }

    private int getHeight() {
        int height = markerLayer.getHeight();
        return height > 0 ? height : screen().heightPixels;
    }

    private DisplayMetrics screen() {
        return markerLayer.getResources().getDisplayMetrics();
    }
}
