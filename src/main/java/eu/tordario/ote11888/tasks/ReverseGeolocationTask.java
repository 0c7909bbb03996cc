/*
 * Reverse geocodes a LocationInfo on a background thread and reports the returned location, or a
 * failure, to the activity if it implements ReverseGeolocationListener. There is no fragment
 * routing; only the activity is ever notified.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.GeolocationService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;

import org.json.JSONException;

import roboguice.RoboGuice;

public class ReverseGeolocationTask extends BackgroundTask<LocationInfo, Void, LocationInfo> {

	private static final String tag = ClassNames.getSimpleTag(ReverseGeolocationTask.class);

	@javax.inject.Inject
	private GeolocationService geoLocationService;

	public ReverseGeolocationTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected LocationInfo queryInBackground(LocationInfo... params) {
		try {
			// Only params[0] is used.
			return geoLocationService.reverseGeocode(params[0]);
		} catch (JSONException e) {
			Log.e(tag, "Reverse geolocation failed", e);
		} catch (IOException e) {
			Log.e(tag, "Reverse geolocation failed", e);
		}
		// A JSON or I/O failure ends here with null, which deliverResult turns into
		// onReverseGeolocationFailed.
		return null;
	}

	@Override
	protected void deliverResult(LocationInfo data) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (activity instanceof ReverseGeolocationListener) {
				// A null result from the service itself is also reported as a failure rather than
				// passed on.
				if (data != null) {
					((ReverseGeolocationListener) activity).onReverseGeolocationResult(data);
				} else {
					((ReverseGeolocationListener) activity).onReverseGeolocationFailed();
				}
			}
		}
	}
}
