// Stand-in for Google Maps Android API v2's CameraUpdate: a camera move made by
// CameraUpdateFactory, applied by GoogleMap.moveCamera and animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this move, for a map view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
