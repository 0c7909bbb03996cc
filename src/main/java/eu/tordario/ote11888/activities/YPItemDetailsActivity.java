/*
 * Shows one yellow-pages entry, passed as a parcelable extra, in a tabbed pager whose tabs depend
 * on what the entry holds. onCreate reads the entry, sets the title and builds the tabs, and each
 * tab's fragment reads the same extra back from the activity's intent. The options menu shares a
 * text built from the entry and a configured URL, adds the entry as a contact, or opens its
 * position in a maps app. Up navigation starts an optional parent intent carried in EXTRA_UP and
 * otherwise just finishes.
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
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TitledPagerAdapter;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_yp_item_details)
public class YPItemDetailsActivity extends BaseActivity {

    private static final String LOG_TAG = ClassNames.getSimpleTag(YPItemDetailsActivity.class);
    /**
     * Extra keys share a prefix built from the class tag, which keeps them distinct from other
     * activities' keys.
     */
    private static final String INTENT_PREFIX = "INTENT" + LOG_TAG;
    public static final String EXTRA_ENTRY = INTENT_PREFIX + ".Entry";
    public static final String EXTRA_LOCATION = INTENT_PREFIX + ".Location";
    /**
     * Read by YPItemMapFragment as a float; when absent the map uses its default zoom of 14.
     */
    public static final String EXTRA_ZOOM = INTENT_PREFIX + ".Zoom";
    /**
     * Holds an Intent to start on Up; YPItemDetailsExternalActivity sets it to HomeActivity.
     */
    public static final String EXTRA_UP = INTENT_PREFIX + ".Up";

    @Inject
    private AppConfig appConfig;

    @InjectView(R.id.pager)
    private ViewPager pager;

    @InjectView(R.id.tabs)
    private PagerSlidingTabStrip tabStrip;

    private TitledPagerAdapter pagerAdapter;
    private MenuItem shareMenuItem;

    /**
     * The body fills the configured detail URL with the share id and then the slug, so the format
     * must take its two arguments in that order.
     */
    private Intent createShareIntent() {
        final Intent intent = getIntent();
        // The entry is read from the intent again rather than kept in a field; the extra must be
        // present or getTitle throws.
        final YPEntry entry = intent.getParcelableExtra(EXTRA_ENTRY);
        final String subject = getString(R.string.yp_details_share_subject, entry.getTitle());
        final String body = getString(R.string.yp_details_share_body,
                String.format(appConfig.getYellowPagesConfig().getDetailUrl(), entry.getEntryId(), entry.getSortKey()));
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
    }

    @Override
    protected boolean navigateUp() {
        // getExtras() is dereferenced directly; it is non-null whenever the required entry extra
        // was supplied.
        final Intent upIntent = getIntent().getExtras().getParcelable(EXTRA_UP);
        if (upIntent != null) {
            // CLEAR_TOP with NEW_TASK brings the parent to the front and removes any activities
            // stacked above it.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(upIntent);
        } else {
            finish();
        }
        // Returns true in both branches so the caller treats Up as handled.
        return true;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // The entry extra is required; without it getTitle throws NullPointerException.
        final YPEntry entry = intent.getParcelableExtra(EXTRA_ENTRY);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(entry.getTitle());
        // The details tab always comes first, then map, reviews and photos in that order when they
        // apply, so tab indexes vary: an entry with reviews but no position or photos gets two
        // tabs, details then reviews.
        pagerAdapter = new TitledPagerAdapter(this, pager)
            .addPage(getString(R.string.item_details_fragment_title), YPItemDetailsFragment.class);
        // A coordinate of exactly 0.0 on either axis counts as no position, so no map tab is
        // added.
        if (AppUtils.hasMapsPermissions(this) && entry.getPositionX() != 0.0 && entry.getPositionY() != 0.0) {
            pagerAdapter.addPage(getString(R.string.item_details_fragment_map_title), YPItemMapFragment.class);
        }
        if (entry.hasReviews()) {
            pagerAdapter.addPage(getString(R.string.item_details_fragment_reviews_title), ReviewListFragment.class);
        }
        if (entry.getPhotos().size() > 0) {
            pagerAdapter.addPage(getString(R.string.item_details_fragment_photos_title), YPItemPhotosFragment.class);
        }
        // The adapter is filled before it is attached, and the tab strip is bound after the pager
        // has its adapter.
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.yp_entry, menu);
        shareMenuItem = menu.findItem(R.id.action_share);
        // The provider can be null; the share intent is then left unset.
        final ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
        if (actionProvider != null) {
            // A null history file name turns off the provider's persisted share history.
            actionProvider.setShareHistoryFileName(null);
            actionProvider.setShareIntent(createShareIntent());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Anything the base class handles returns at once, before the entry-specific items.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        final Intent intent = getIntent();
        switch (item.getItemId()) {
            case R.id.action_add_contact:
                final Intent contactIntent = ((YPEntry)intent.getParcelableExtra(EXTRA_ENTRY)).createContactIntent();
                // If no installed app can handle the contact intent, the switch breaks and the
                // method returns false.
                if (contactIntent.resolveActivity(getPackageManager()) == null) {
                    break;
                }
                startActivity(contactIntent);
                return true;
            case R.id.action_open_maps:
                final YPEntry entry = intent.getParcelableExtra(EXTRA_ENTRY);
                // positionY is used as latitude and positionX as longitude, the same mapping as
                // YPItemMapFragment.
                final double latitude = entry.getPositionY();
                final double longitude = entry.getPositionX();
                // Same zero-means-missing rule as onCreate: if either value is 0.0 the switch
                // breaks and false is returned.
                if (!(longitude != 0.0 && latitude != 0.0)) {
                    break;
                }
                return AppUtils.openMap(this, latitude, longitude, entry.getTitle());
        }
        return false;
    }
}
