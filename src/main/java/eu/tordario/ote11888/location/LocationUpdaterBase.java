/*
 * Requests location updates from Android's LocationManager, turns the first callback into a local
 * broadcast and then stops listening. start sets the running flag and registers this object as the
 * listener. A new location, a disabled provider or an out-of-service status each broadcast once on
 * PositionService.GET_POSITION_ACTION and then call stop, which unregisters the listener and
 * clears the flag. Every broadcast path checks running first, so callbacks that arrive after stop
 * send nothing, and a second start while running is ignored. Subclasses choose the provider by
 * overriding start.
 */
package eu.tordario.ote11888.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.PositionService;

public abstract class LocationUpdaterBase implements LocationListener {

    protected static final String tag = ClassNames.getSimpleTag(LocationUpdaterBase.class);

    protected final LocationManager locationManager;

    protected final Context context;

    /**
     * Set by start and cleared by stop; it guards both the broadcast helpers and double
     * registration. A subclass that overrides start must set it itself.
     */
    protected boolean running = false;

    protected LocationUpdaterBase(Context context) {
        // The application context is kept, so the updater does not hold on to the caller's
        // context. Both the LocationManager and the LocalBroadcastManager are looked up from it.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Sends either the location or the error details to local receivers
    private void broadcast(Location location, int errorCode, String errorMessage) {
        Intent msg = new Intent(PositionService.GET_POSITION_ACTION);
        if (location != null)
            msg.putExtra(PositionService.RESULT_EXTRA, location);
        else {
            msg.putExtra(PositionService.ERROR_CODE_EXTRA, errorCode);
            msg.putExtra(PositionService.ERROR_MESSAGE_EXTRA, errorMessage);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(msg);
    }

    private void broadcastError(int errorCode, String errorMessage) {
        if (running) {
            broadcast(null, errorCode, errorMessage);
            stop();
        }
    }

    private void broadcastLocation(Location location) {
        if (running) {
            broadcast(location, 0, null);
            stop();
        }
    }

    public void start() {
        if (running) {
            Log.d(tag, "Already running, ignoring request");
            return;
        }

        running = true;
        // Asks for updates at most every 60 000 ms and after at least 10 m of movement; the first
        // fix then ends the request through broadcastLocation.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 10, this);
    }

    public void stop() {
        if (running) {
            locationManager.removeUpdates(this);
            running = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        broadcastLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(tag, "Location provider '" + provider + "' disabled.");
        broadcastError(2,
                "GPS provider disabled.");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(tag, "Location provider " + provider + " has been enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(tag, "The status of the provider " + provider + " has changed");
        // Only OUT_OF_SERVICE ends the request, with error code 2. TEMPORARILY_UNAVAILABLE and any
        // other status only log, so the listener keeps waiting.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE: {
                Log.d(tag, provider + " is OUT OF SERVICE");
                broadcastError(2,
                        "Provider " + provider + " is out of service.");
                break;
            }
            case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                Log.d(tag, provider + " is TEMPORARILY_UNAVAILABLE");
                break;
            }
            default: {
                Log.d(tag, provider + " is AVAILABLE");
                break;
            }
        }
    }

}
