// Stand-in for Google Maps Android API v2's CameraUpdateFactory: the camera moves the app makes
// (to a position, to a point with or without a zoom, to fit bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /** Centres on the point and keeps the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    /**
     * Centres on the bounds with the largest zoom at which they fit in the view, less padding
     * pixels on each side. Bounds around a single point give the largest zoom the map allows.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double west = bounds.southwest.longitude;
                double east = bounds.northeast.longitude;
                double spanDegrees = east >= west ? east - west : east + 360.0 - west;
                // Pixel sizes at zoom 0, where the world is one tile.
                double world = Projection.TILE_SIZE;
                double top = Projection.y(bounds.northeast.latitude, world);
                double bottom = Projection.y(bounds.southwest.latitude, world);
                double spanX = spanDegrees / 360.0 * world;
                double spanY = bottom - top;

                double zoom = Double.POSITIVE_INFINITY;
                if (spanX > 0) {
                    // Before layout the size given here is the screen's (see GoogleMap), whereas
                    // the library's two-argument newLatLngBounds throws IllegalStateException if
                    // the map has no size yet.
                    zoom = Math.min(zoom, log2(Math.max(1, width - 2 * padding) / spanX));
                }
                if (spanY > 0) {
                    zoom = Math.min(zoom, log2(Math.max(1, height - 2 * padding) / spanY));
                }
                // Rounded down to a float, so that the bounds still fit.
                float fittingZoom = (float) zoom;
                if (fittingZoom > zoom) {
                    fittingZoom = Math.nextDown(fittingZoom);
                }
                LatLng center = new LatLng(Projection.latitude((top + bottom) / 2.0, world), west + spanDegrees / 2.0);
                return new CameraPosition(center, fittingZoom);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
