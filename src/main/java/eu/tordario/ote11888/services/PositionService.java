/*
 * Obtains the device position from GPS and/or the network provider, delivering a result as a local
 * broadcast with GET_POSITION_ACTION, the fix under RESULT_EXTRA. requestLocation treats a
 * provider as usable only when its updater was injected, its permission is granted and the
 * provider is enabled. It then either broadcasts a recent enough last known fix at once or starts
 * that provider's updater. stopUpdates stops whichever updaters exist, so it should follow any
 * requestLocation that returned true.
 */
package eu.tordario.ote11888.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import javax.inject.Inject;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.LocationUtils;
import eu.tordario.ote11888.location.GpsLocationUpdater;
import eu.tordario.ote11888.location.NetworkLocationUpdater;

public class PositionService {
    private static final String TAG = ClassNames.getSimpleTag(PositionService.class);
    /**
     * The action is built from TAG, and each extra key uses the action as its prefix.
     */
    public static final String GET_POSITION_ACTION = "INTENT" + TAG + ".GetPosition";
    public static final String RESULT_EXTRA = GET_POSITION_ACTION + ".Result";
    public static final String ERROR_CODE_EXTRA = GET_POSITION_ACTION + ".ErrorCode";
    public static final String ERROR_MESSAGE_EXTRA = GET_POSITION_ACTION + ".ErrorMessage";

    private final LocationManager locationManager;

    @Inject
    private GpsLocationUpdater gpsSource;

    @Inject
    private NetworkLocationUpdater networkSource;

    private final Context context;

    @Inject
    public PositionService(Context context){
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void broadcastLocation(Location result) {
        Intent actionIntent = new Intent(GET_POSITION_ACTION);
        actionIntent.putExtra(RESULT_EXTRA, result);
        // A local broadcast reaches only receivers registered inside this app's process.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);
    }

    private boolean hasPermission(String permission) {
        // The permission is checked for this app's own package.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests location updates according to source and maximum age policy
     * @param source which location source to use
     * @param maxAge maximum age of a last known location that may be reused
     * @return true if location requested, false if request was rejected
     */
    public boolean requestLocation(int source, int maxAge) {
        boolean requested = false;
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        gpsEnabled = gpsSource != null &&
                hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // GPS is ruled out whenever supportsCallerIdHistory returns false, whatever source is
        // asked for.
        if (!CallerIdSettings.supportsCallerIdHistory(context) && gpsEnabled) {
            gpsEnabled = false;
        }

        networkEnabled = networkSource != null &&
                hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // GPS is used only when source is 1. The network provider below is used whenever it is
        // usable, whatever the source, so one call can start both updaters.
        if (gpsEnabled && source == 1) {
            // A maxAge of zero or less never reuses a cached fix and always starts updates.
            if (maxAge > 0) {
                Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnown != null) {
                    double lastKnownAge = LocationUtils.getLocationAge(lastKnown);
                    // The fix must have a positive age no greater than maxAge. For example, with
                    // maxAge 60, a fix aged 30 is broadcast at once and no updater is started.
                    if (lastKnownAge > 0 && lastKnownAge <= maxAge) {
                        broadcastLocation(lastKnown);
                        return true;
                    }
                }
            }
            gpsSource.start();
            requested = true;
        }
        // This is reached after GPS updates may already have started. A fresh network fix can
        // still be broadcast and true returned while GPS keeps running.
        if (networkEnabled) {
            if (maxAge > 0) {
                Location lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastKnown != null) {
                    double lastKnownAge = LocationUtils.getLocationAge(lastKnown);
                    if (lastKnownAge > 0 && lastKnownAge <= maxAge) {
                        broadcastLocation(lastKnown);
                        return true;
                    }
                }
            }
            networkSource.start();
            requested = true;
        }

        // Returns false when neither provider is usable; nothing is broadcast in that case.
        return requested;
    }

    public void release() {

    }

    public void stopUpdates() {
        // Each updater is checked for null because requestLocation also runs when one was not
        // injected.
        if (gpsSource != null)
            gpsSource.stop();
        if (networkSource != null)
            networkSource.stop();
    }
}
