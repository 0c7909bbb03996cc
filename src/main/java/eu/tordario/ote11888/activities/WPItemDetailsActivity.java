/*
 * Shows one white pages entry, passed as a parcelable intent extra, in tabbed pages. There is
 * always a details page, and a map page is added when maps permissions exist and the entry has
 * coordinates. The options menu shares a plain-text summary built by buildShareIntent, opens the
 * position in a maps app, or adds the entry as a contact. Each of these reads the entry again from
 * the intent instead of keeping it in a field.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BaseActivity;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TitledPagerAdapter;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_wp_item_details)
public class WPItemDetailsActivity extends BaseActivity {

	private static final String TAG = ClassNames.getSimpleTag(WPItemDetailsActivity.class);
	/**
	 * Extra keys are prefixed with this class's tag, so they stay distinct from the keys other
	 * activities build the same way.
	 */
	private static final String intentPrefix = "INTENT" + TAG;
	public static final String entryExtra = intentPrefix + ".Entry";
	public static final String locationExtra = intentPrefix + ".Location";
	public static final String zoomExtra = intentPrefix + ".Zoom";

	@InjectView(R.id.pager)
	private ViewPager pager;
	@InjectView(R.id.tabs)
	private PagerSlidingTabStrip tabs;

	private TitledPagerAdapter pagerAdapter;
	private MenuItem shareItem;

	/**
	 * Builds a plain-text body from the title, an optional category, address lines and a
	 * comma-separated phone list. A category equal to the title is dropped, so an entry titled
	 * "Bakery" in category "Bakery" shows the word once. The two format results are joined by a
	 * newline only when the first is non-empty, so an empty first part leaves no blank line. Lines
	 * end in \r\n, with a blank line after the title block and another after the address.
	 */
	private Intent buildShareIntent() {
		final WPEntry entry = getIntent().getParcelableExtra(entryExtra);

		final String title = StringUtils.defaultString(entry.getTitle());
		String category = StringUtils.defaultString(entry.getCategory());
		if (category.equals(title))
			category = null;
		String address = entry.format(true, true, false);
		if (address.length() > 0)
			address += "\n";
		address += entry.format(false, false, true);
		final String phones = StringUtils.join(entry.getPhones(), ", ");

		final String subject = getString(R.string.wp_details_share_subject, title);
		String text = title + "\r\n";
		if (StringUtils.isNotBlank(category))
			text += category + "\r\n";
		text += "\r\n";
		if (address.length() > 0)
			text += address + "\r\n\r\n";
		if (phones.length() > 0)
			text += phones;

		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
	}

	@Override
	protected boolean navigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final WPEntry entry = getIntent().getParcelableExtra(entryExtra);

		final ActionBar ab = getSupportActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(entry.getTitle());

		pagerAdapter = new TitledPagerAdapter(this, pager).addPage(getString(R.string.item_details_fragment_title), WPItemDetailsFragment.class);
		// A coordinate of exactly 0 counts as missing. Both X and Y must be nonzero for the map
		// tab, which is the same test the open-maps action uses.
		if (AppUtils.hasMapsPermissions(this) && (entry.getPositionX() != 0 && entry.getPositionY() != 0)) {
			pagerAdapter.addPage(getString(R.string.item_details_fragment_map_title), WPMapFragment.class);
		}
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		getSupportMenuInflater().inflate(R.menu.wp_entry, menu);
		shareItem = menu.findItem(R.id.action_share);

		final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
		if (shareActionProvider != null) {
			// A null history file name means no record is kept of which share targets were chosen.
			shareActionProvider.setShareHistoryFileName(null);
			shareActionProvider.setShareIntent(buildShareIntent());
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The base class gets the first chance at the item, so only items it leaves unhandled
		// reach the switch below.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		int id = item.getItemId();
		switch (id) {
			case R.id.action_open_maps: {
				final WPEntry entry = getIntent().getParcelableExtra(entryExtra);
				// Y is read as latitude and X as longitude.
				double lat = entry.getPositionY();
				double lng = entry.getPositionX();
				if (lat != 0 && lng != 0)
					return AppUtils.openMap(this, lat, lng, entry.getTitle());
				return false;
			}
			case R.id.action_add_contact: {
				final WPEntry entry = getIntent().getParcelableExtra(entryExtra);
				final Intent intent = entry.getContactIntent();
				// resolveActivity returns null when no installed app handles the contact intent.
				// Returning false then reports the item as unhandled, instead of calling
				// startActivity, which would throw.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
					return true;
				}
				return false;
			}
			default:
				return false;
		}
	}

}
