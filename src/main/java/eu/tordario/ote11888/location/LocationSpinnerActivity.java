/*
 * Keeps a two-row spinner adapter whose row 0 tracks my location and row 1 the last picked place.
 * A selection is posted to onSpinnerItemSelected. Row 0 then asks PositionService for a fix. The
 * fix comes back as a local broadcast to positionReceiver and goes to ReverseGeolocationTask,
 * whose result or failure replaces row 0. Row 1 opens LocationDialog, which answers through
 * onLocationSelected or onSelectionCancelled. The rows, the selected index and awaitingFix are
 * saved and restored, and the receiver is registered only between onResume and onPause. Subclasses
 * supply the spinner and read the chosen place through getLocation.
 */
package eu.tordario.ote11888.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.LocationDropdownAdapter;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.search.LocationDialog;
import eu.tordario.ote11888.search.LocationPickListener;
import eu.tordario.ote11888.services.PositionService;
import eu.tordario.ote11888.tasks.ReverseGeolocationListener;
import eu.tordario.ote11888.tasks.ReverseGeolocationTask;
import eu.tordario.ote11888.ui.base.BaseListActivity;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.util.ArrayList;

import javax.inject.Inject;

import org.holoeverywhere.widget.AdapterView;

/**
 * A list screen that searches around the location chosen in its spinner: row 0 is my location,
 * found through PositionService and reverse-geocoded, row 1 another place picked in LocationDialog.
 */
public abstract class LocationSpinnerActivity extends BaseListActivity implements LocationPickListener,
        ReverseGeolocationListener {

    private static final String TAG = ClassNames.getSimpleTag(LocationSpinnerActivity.class);
    private static final String stateKeyPrefix = "STATE" + TAG;
    private static final String stateLocationsKey = stateKeyPrefix + ".Locations";
    private static final String stateSelectionKey = stateKeyPrefix + ".Selection";
    private static final String stateAwaitingFixKey = stateKeyPrefix + ".AwaitingFix";

    /** Lets PositionService use GPS as well as the network. */
    private static final int LOCATION_SOURCE = 1;
    /** A last known fix up to two minutes old is reused. */
    private static final int MAX_LOCATION_AGE = 2 * 60 * 1000;

    @Inject
    private PositionService positionService;

    private LocationDropdownAdapter locationAdapter;
    /**
     * Index of the row the screen searches around: 0 for my location, 1 for the picked place. It
     * is saved with the rows and reapplied to the spinner in onCreate.
     */
    private int selection = 0;
    /** Set while the spinner's selection is being set by this class, not by the user. */
    private boolean quietSelection = true;
    /**
     * True from a location request until its broadcast arrives or the request fails. It is saved
     * so that a request cut off by a pause or by recreation is repeated in onResume.
     */
    private boolean awaitingFix = false;
    private boolean active = false;

    private final BroadcastReceiver positionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast ends the wait, whether or not it carries a fix.
            awaitingFix = false;
            Location location = intent.getParcelableExtra(PositionService.RESULT_EXTRA);
            if (location != null) {
                // A fix is reverse-geocoded off the main thread, and onReverseGeolocationResult or
                // onReverseGeolocationFailed then replaces row 0.
                new ReverseGeolocationTask(LocationSpinnerActivity.this).execute(
                        new LocationInfo(1, true, location, null));
            } else {
                // No fix in the broadcast: row 0 shows the unavailable entry.
                locationAdapter.replaceItem(0, LocationInfo.getNone());
            }
        }
    };

    protected abstract SpinnerEx getSpinner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<LocationInfo> locations = null;
        if (savedInstanceState != null) {
            locations = savedInstanceState.getParcelableArrayList(stateLocationsKey);
            selection = savedInstanceState.getInt(stateSelectionKey);
            awaitingFix = savedInstanceState.getBoolean(stateAwaitingFixKey);
        }
        // With no saved rows, as on a first start, row 0 starts as the placeholder and row 1 as
        // the empty entry.
        if (locations == null) {
            locations = new ArrayList<LocationInfo>();
            locations.add(LocationInfo.getFallback());
            locations.add(LocationInfo.getNone());
        }

        locationAdapter = new LocationDropdownAdapter(this, R.layout.spinner_item_location,
                R.layout.spinner_dropdown_item_location, android.R.id.text1, locations);
        final SpinnerEx spinner = getSpinner();
        spinner.setAdapter(locationAdapter);
        spinner.setSelection(selection);
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Handled after the spinner's layout pass, which drops a change to row 0 made in it.
                spinner.post(new Runnable() {
                    public void run() {
                        onSpinnerItemSelected(position);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onSpinnerItemSelected(int position) {
        // Reading and clearing the flag in one step means only the one callback after a
        // programmatic setSelection counts as quiet.
        boolean byUser = !quietSelection;
        quietSelection = false;
        // For row 0, a hand pick always re-requests. A quiet callback requests only when row 0
        // still holds no real fix (type 2 or -1), as on a first start.
        if (position == 0) {
            selection = 0;
            int type = locationAdapter.getItem(0).getType();
            // Picking my location again refreshes it.
            if (byUser || type == 2 || type == -1) {
                requestMyLocation();
            }
        } else if (byUser) {
            new LocationDialog().show(this);
        }
    }

    private void requestMyLocation() {
        awaitingFix = true;
        // The placeholder goes in first, so the row reads as refreshing while the fix is awaited.
        locationAdapter.replaceItem(0, LocationInfo.getFallback());
        // With no network, or when PositionService refuses the request, the row settles as
        // unavailable at once and awaitingFix is cleared so that onResume won't retry.
        if (!AppUtils.hasNetworkConnection(this, false)
                || !positionService.requestLocation(LOCATION_SOURCE, MAX_LOCATION_AGE)) {
            awaitingFix = false;
            locationAdapter.replaceItem(0, LocationInfo.getNone());
        }
    }

    /**
     * The chosen location: row 0's fix (type 2 while refreshing, -1 when unavailable) or row 1's
     * place.
     */
    protected LocationInfo getLocation() {
        // Returns null before onCreate has built the adapter.
        return locationAdapter == null ? null : locationAdapter.getItem(selection);
    }

    /**
     * Whether the screen is between onResume and onPause.
     */
    protected boolean isActive() {
        return active;
    }

    @Override
    public void onLocationSelected(android.widget.AdapterView<?> parent, View view, int pos, long id) {
        LocationInfo location = (LocationInfo) parent.getItemAtPosition(pos);
        // The picked place replaces row 1. The spinner already sits on row 1, since choosing that
        // row opened the dialog.
        locationAdapter.replaceItem(1, location);
        selection = 1;
    }

    @Override
    public void onSelectionCancelled(android.widget.AdapterView<?> parent) {
        // Moving the spinner back to the previous row fires a callback, and the flag keeps that
        // callback from reopening the dialog or refreshing row 0.
        quietSelection = true;
        getSpinner().setSelection(selection);
    }

    @Override
    public void onReverseGeolocationResult(LocationInfo result) {
        locationAdapter.replaceItem(0, result);
    }

    @Override
    public void onReverseGeolocationFailed() {
        locationAdapter.replaceItem(0, LocationInfo.getNone());
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // The receiver is registered only while resumed, so a fix broadcast during a pause is
        // missed; awaitingFix makes up for that below.
        LocalBroadcastManager.getInstance(this).registerReceiver(positionReceiver,
                new IntentFilter(PositionService.GET_POSITION_ACTION));
        // A fix asked for before the last pause is asked for again.
        if (awaitingFix) {
            requestMyLocation();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(positionReceiver);
        // awaitingFix is left unchanged here, so a request stopped by this pause is asked again on
        // the next onResume.
        positionService.stopUpdates();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Rows are copied into an ArrayList, the type the Bundle's parcelable list takes, and
        // onCreate reads them back in the same order.
        ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();
        for (int i = 0; i < locationAdapter.getCount(); ++i) {
            locations.add(locationAdapter.getItem(i));
        }
        outState.putParcelableArrayList(stateLocationsKey, locations);
        outState.putInt(stateSelectionKey, selection);
        outState.putBoolean(stateAwaitingFixKey, awaitingFix);
    }
}
