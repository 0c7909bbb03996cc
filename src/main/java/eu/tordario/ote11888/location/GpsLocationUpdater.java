/*
 * A location updater that overrides start to ask the GPS provider for fixes instead of the network
 * provider. It reuses the base class for stopping, for broadcasting and for ending after the first
 * result.
 */
package eu.tordario.ote11888.location;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import eu.tordario.ote11888.net.ClassNames;

public class GpsLocationUpdater extends LocationUpdaterBase {

    protected static final String gpsTag = ClassNames.getSimpleTag(GpsLocationUpdater.class);

    @javax.inject.Inject
    public GpsLocationUpdater(Context context) {
        super(context);
    }

    @Override
    public void start() {
        if (running) {
            Log.d(gpsTag, "Already running, ignoring request");
            return;
        }

        running = true;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 10, this);
    }

}
