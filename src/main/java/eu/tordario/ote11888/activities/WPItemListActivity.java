/*
 * Hosts the white pages result list in a single tab, with the query from the What extra as the
 * action bar title. openDetails is the public way to start WPItemDetailsActivity with an entry, a
 * location and an optional zoom. Navigating up just finishes this activity.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BaseActivity;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TitledPagerAdapter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_wp_item_list)
public class WPItemListActivity extends BaseActivity {

	private static final String TAG = ClassNames.getSimpleTag(WPItemListActivity.class);
	private static final String intentPrefix = "INTENT" + TAG;
	public static final String whatExtra = intentPrefix + ".What";
	public static final String locationExtra = intentPrefix + ".Location";
	public static final String firstPageExtra = intentPrefix + ".FirstPage";

	@InjectView(R.id.pager)
	private ViewPager pager;
	@InjectView(R.id.tabs)
	private PagerSlidingTabStrip tabs;

	private TitledPagerAdapter pagerAdapter;

	/**
	 * A zoom of 0 or less leaves the zoom extra out entirely, so the details screen sees it as
	 * absent. For example, 15.0f is passed on and 0.0f is not.
	 */
	public void openDetails(final WPEntry entry, final LocationInfo location, final float zoom) {
		final Intent intent = new Intent(this, WPItemDetailsActivity.class);
		intent.putExtra(WPItemDetailsActivity.entryExtra, entry);
		intent.putExtra(WPItemDetailsActivity.locationExtra, location);
		if (zoom > 0.0f)
			intent.putExtra(WPItemDetailsActivity.zoomExtra, zoom);
		startActivity(intent);
	}

	@Override
	protected boolean navigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String what = getIntent().getStringExtra(whatExtra);

		final ActionBar ab = getSupportActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(what);

		pagerAdapter = new TitledPagerAdapter(this, pager).addPage(getString(R.string.item_list_fragment_title), WpItemListFragment.class);

		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
	}

}
