/*
 * Lets the user type a white pages query and opens WPItemListActivity for it at the location
 * returned by getLocation. onCreate reads the minimum query length from the white pages config.
 * The editor action listener is attached in onResume and detached in onPause, and it calls back
 * into onQuerySubmitted, which checks the length before calling openItemList.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.services.WhitePagesService;
import eu.tordario.ote11888.widget.SearchViewEx;
import eu.tordario.ote11888.widget.SpinnerEx;

import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_wp_catalog)
public class WPCatalogActivity extends LocationSpinnerActivity {

	@InjectView(R.id.spinner)
	private SpinnerEx spinner;
	@InjectView(R.id.searchView)
	private SearchViewEx searchView;

	@Override
	protected SpinnerEx getSpinner() {
		return spinner;
	}

	@Inject
	private AppConfig settings;
	@Inject
	private WhitePagesService wpService;

	private int queryMinLength;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		queryMinLength = settings.getWhitePagesConfig().getMinChars();
	}

	/**
	 * Uses the same location checks as the other catalog screens: null or type 2 shows the
	 * refreshing toast and -1 the unavailable toast. Only after those does it check the network
	 * and start the list.
	 */
	private void openItemList(final String what, final boolean freetext) {
		final LocationInfo location = getLocation();
		if (location == null || location.getType() == 2) {
			Toast.makeText(this, R.string.location_toast_refreshing, Toast.LENGTH_SHORT).show();
		}else if(location.getType() == -1){
			Toast.makeText(this, R.string.location_toast_unavalaible, Toast.LENGTH_SHORT).show();
		} else {
			if (AppUtils.hasNetworkConnection(this, true)) {
				final Intent intent = new Intent(this, WPItemListActivity.class).putExtra(WPItemListActivity.whatExtra, what).putExtra(
						WPItemListActivity.locationExtra, location);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the listener while paused means a submit can reach onQuerySubmitted only while
		// the activity is resumed.
		searchView.setOnEditorActionListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		searchView.setOnEditorActionListener(new WPCatalogEditorActionListener(this));
	}

	final void onQuerySubmitted() {
		// Trimming happens before the length check. With a minimum of 3, the text "  ab " becomes
		// "ab" of length 2 and nothing opens.
		final String query = searchView.getText().toString().trim();
		if (query.length() >= queryMinLength) {
			openItemList(query, true);
		}
	}

}
