/*
 * Hosts the home screen: a ViewPager of one to three fragment pages, chosen by the home_pages
 * integer resource, with a line indicator, plus public click handlers that log an analytics event
 * under "Home" and open a screen. onCreate builds the pager and notes whether the activity is
 * being restored. onResume uses that note to reset the pager to the first page only on a fresh
 * start, then reports any nonzero Play Services check result.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.astuetz.viewpager.extensions.IndicatorLineView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BaseActivity;
import eu.tordario.ote11888.pager.ClassPagerAdapter;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.YellowPagesService;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = ClassNames
			.getSimpleTag(HomeActivity.class);

	@Inject
	private AppConfig model;

	@Inject
	private YellowPagesService yellowPagesService;

	@Inject
	private AnalyticsTracker analytics;

	@InjectView(R.id.pager)
	private ViewPager pager;

	@InjectView(R.id.line)
	private IndicatorLineView indicatorLine;

	/**
	 * True until the first onResume of a fresh launch; cleared in onCreate when state is restored,
	 * so a recreated activity keeps the page the pager restored.
	 */
	private boolean firstResume = true;

	/**
	 * Maps the clicked view id to a target intent and an analytics label, and applies each only if
	 * it was set, so ids not listed here do nothing. Search tracks an event but opens the search
	 * UI directly instead of building an intent.
	 */
	public void onClick(View view) {
		String tracked = null;
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btn_caller_id:
			intent = new Intent(this, CallerIdActivity.class);
			tracked = "CallerId";
			break;
		case R.id.btn_near:
			intent = new Intent(this, NearActivity.class);
			tracked = "NearMe";
			break;
		case R.id.btn_useful:
			intent = new Intent(this, UsefulActivity.class);
			tracked = "Useful";
			break;
		case R.id.btn_favorites:
			intent = new Intent(this, FavoritesActivity.class);
			tracked = "Favorites";
			break;
		case R.id.btn_search:
			onSearchRequested();
			tracked = "Search";
			break;
		case R.id.btn_11888:
			intent = new Intent(Intent.ACTION_DIAL).setData(Uri
					.parse("tel:11888"));
			// The dial intent is tracked and started only if some activity can handle it;
			// otherwise neither happens.
			if (intent.resolveActivity(getPackageManager()) != null) {
				tracked = "11888";
			} else {
				// no dialer available
				intent = null;
			}
			break;
		case R.id.btn_settings:
			intent = new Intent(this, SettingsActivity.class);
			tracked = "Settings";
			break;
		}

		if (tracked != null) {
			analytics.trackEvent("Home", "onClick", tracked, 0L);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Example: home_pages of 2 gives HomeFragment and HomeSecondFragment, while any value of 1
		// or less gives only HomeFragment and hides the indicator.
		final int count = getResources().getInteger(R.integer.home_pages);
		ClassPagerAdapter adapter = new ClassPagerAdapter(this)
				.addClass(HomeFragment.class);
		if (count > 1) {
			adapter.addClass(HomeSecondFragment.class);
		}
		if (count > 2) {
			adapter.addClass(HomeThirdFragment.class);
		}
		pager.setAdapter(adapter);
		pager.setPageMargin(1);
		indicatorLine.setViewPager(pager);
		// INVISIBLE rather than GONE keeps the indicator's space in the layout.
		indicatorLine.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);

		if (savedInstanceState != null) {
			firstResume = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	public void onOption1(View view) {
		Intent intent = new Intent(this,
				eu.tordario.ote11888.activities.WPCatalogActivity.class);
		analytics.trackEvent("Home", "onClick", "WPCatalog", 0L);
		startActivity(intent);
	}

	public void onOption2(View view) {
		Intent intent = new Intent(this, YPCatalogActivity.class);
		analytics.trackEvent("Home", "onClick", "YPCatalog", 0L);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			pager.setCurrentItem(0);
			firstResume = false;
		}
		// A nonzero code is logged as a General/GooglePlayServices event, with the code as its
		// label.
		final int errorCode = AppUtils.checkPlayServices(this);
		if (errorCode != 0) {
			analytics.trackEvent("General", "GooglePlayServices",
					String.valueOf(errorCode), 0L);
		}
	}
}
