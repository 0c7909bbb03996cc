// Stand-in for Google Maps Android API v2's VisibleRegion: only the bounds of what the camera
// shows (the app reads nothing else).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
