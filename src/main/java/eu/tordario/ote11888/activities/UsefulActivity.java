/*
 * Shows the configured list of useful categories and, on a tap, opens YPItemListActivity for that
 * category at the location currently returned by getLocation. onCreate fills the list once from
 * the yellow pages config. onListItemClick checks the location and the network before it starts
 * the result list. A long press opens an action mode for the pressed category instead.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import javax.inject.Inject;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.CategoryAdapter;
import eu.tordario.ote11888.location.LocationSpinnerActivity;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.widget.SpinnerEx;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_useful)
public class UsefulActivity extends LocationSpinnerActivity {

	@InjectView(R.id.spinner)
	private SpinnerEx spinner;

	/**
	 * Supplies the base class with the spinner from this layout.
	 */
	@Override
	protected SpinnerEx getSpinner() {
		return spinner;
	}

	@Inject
	private AppConfig settings;

	@Inject
	FavoriteCategories categoryService;
	@Inject
	AnalyticsTracker analytics;

	@Override
	protected boolean onListItemLongClick(final ListView l, final View v, final int position, final long id) {
		startActionMode(new UsefulCategoryActionModeCallback(UsefulActivity.this, (Category)l.getItemAtPosition(position)));
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The adapter is filled once here from the config, so the list does not change while the
		// activity lives.
		setListAdapter(new CategoryAdapter(this, R.layout.list_item_category, R.id.text, settings.getYellowPagesConfig().getUsefulCategories()));

	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

		final LocationInfo location = getLocation();
		// A missing location and type 2 both show the refreshing toast, and type -1 shows the
		// unavailable toast. Only other types go on to the network check.
		if (location == null || location.getType()==2) {
			Toast.makeText(this, R.string.location_toast_refreshing, Toast.LENGTH_SHORT).show();
		}else if(location.getType() == -1){
			Toast.makeText(this, R.string.location_toast_unavalaible, Toast.LENGTH_SHORT).show();
		} else {
			// Without a connection no activity is started here. Otherwise the category and
			// location travel as intent extras, and the list is started for a result with request
			// code 0.
			if (AppUtils.hasNetworkConnection(this, true)) {
				final Category category = (Category)l.getAdapter().getItem(position);
				final Intent intent = new Intent(this, YPItemListActivity.class).putExtra(YPItemListActivity.EXTRA_CATEGORY, category).putExtra(
						YPItemListActivity.EXTRA_LOCATION, location);
				startActivityForResult(intent, 0);
			}
		}
	}

}
