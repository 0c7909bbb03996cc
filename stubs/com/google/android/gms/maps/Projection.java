// Stand-in for Google Maps Android API v2's Projection: a snapshot of the camera and the map
// view's size that turns it into the visible region, with Web-Mercator math (256 px tiles, the
// world 256 * 2^zoom px wide).
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE = 256.0;
    /** The latitude of the square world's top and bottom edges. */
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldSize(camera.zoom);
        double centerX = x(camera.target.longitude, world);
        double centerY = y(camera.target.latitude, world);
        double north = latitude(Math.max(0.0, centerY - height / 2.0), world);
        double south = latitude(Math.min(world, centerY + height / 2.0), world);
        double west;
        double east;
        if (width >= world) {
            west = -180.0;
            east = 180.0;
        } else {
            west = longitude(centerX - width / 2.0, world);
            east = longitude(centerX + width / 2.0, world);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Where the point is drawn, in pixels from the view's top left corner. */
    PointF toScreenLocation(LatLng point) {
        double world = worldSize(camera.zoom);
        double dx = x(point.longitude, world) - x(camera.target.longitude, world);
        // The shorter way round the world.
        dx = ((dx + world / 2.0) % world + world) % world - world / 2.0;
        double dy = y(point.latitude, world) - y(camera.target.latitude, world);
        return new PointF((float) (width / 2.0 + dx), (float) (height / 2.0 + dy));
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    static double x(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    static double y(double latitude, double world) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * world;
    }

    static double longitude(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / world))));
    }
}
