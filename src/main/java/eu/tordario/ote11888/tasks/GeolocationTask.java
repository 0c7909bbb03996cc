/*
 * Geocodes a place name in the background and returns the LocationGroup with its matching
 * locations appended. When built from a fragment, the task remembers that fragment's tag so
 * deliverResult can find it again through the activity's fragment manager and call it first.
 * Otherwise the activity receives the result if it implements the listener.
 */
package eu.tordario.ote11888.tasks;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.tordario.ote11888.model.LocationGroup;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.GeolocationService;
import eu.tordario.ote11888.util.async.BackgroundTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import roboguice.RoboGuice;

public class GeolocationTask extends BackgroundTask<LocationGroup, Void, LocationGroup> {

	private static final String tag = ClassNames.getSimpleTag(GeolocationTask.class);

	@javax.inject.Inject
	private GeolocationService geoLocationService;
	private String fragmentTag;

	public GeolocationTask(Fragment fragment) {
		// The fragment must be attached, since its activity supplies the injector and the fragment
		// manager used for delivery.
		this(fragment.getActivity());
		this.fragmentTag = fragment.getTag();
	}

	public GeolocationTask(FragmentActivity activity) {
		super(activity, "Fragment" + tag);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	protected LocationGroup queryInBackground(LocationGroup... params) {
		LocationGroup locationGroup = params[0];
		try {
			// The group's enabled flag is passed along with its name. On a JSON or I/O failure the
			// locations stay as they were and the group is still delivered.
			List<LocationInfo> geocodes = geoLocationService.geocode(locationGroup.getName(), locationGroup.isEnabled());
			locationGroup.getLocations().addAll(geocodes);
		} catch (JSONException e) {
			Log.e(tag, "Geolocation failed", e);
		} catch (IOException e) {
			Log.e(tag, "Geolocation failed", e);
		}
		return locationGroup;
	}

	@Override
	protected void deliverResult(LocationGroup data) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(fragmentTag)) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if (fragment != null && fragment instanceof GeolocationListener) {
					((GeolocationListener) fragment).onGeolocationResult(data);
					return;
				}
			}
			if (activity instanceof GeolocationListener) {
				((GeolocationListener) activity).onGeolocationResult(data);
			}
		}
	}
}
