/*
 * Hosts search results for a category or free-text query in a tabbed pager with a list tab and,
 * when maps are permitted, a map tab. The title comes from the category extra when present and
 * otherwise from EXTRA_WHAT. getFragment exposes the pager's fragments by class, and openDetails
 * starts YPItemDetailsActivity with an entry, a location and an optional zoom.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BaseActivity;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.pager.TitledPagerAdapter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_yp_item_list)
public class YPItemListActivity extends BaseActivity {

    private static final String LOG_TAG = ClassNames.getSimpleTag(YPItemListActivity.class);
    private static final String INTENT_PREFIX = "INTENT" + LOG_TAG;
    /**
     * Extra keys are prefixed with the class tag; only EXTRA_CATEGORY and EXTRA_WHAT are read in
     * this class.
     */
    public static final String EXTRA_CATEGORY = INTENT_PREFIX + ".Category";
    public static final String EXTRA_WHAT = INTENT_PREFIX + ".What";
    public static final String EXTRA_FREE_TEXT = INTENT_PREFIX + ".FreeText";
    public static final String EXTRA_LOCATION = INTENT_PREFIX + ".Location";
    public static final String EXTRA_FIRST_PAGE = INTENT_PREFIX + ".FirstPage";
    public static final String EXTRA_USE_RECENT = INTENT_PREFIX + ".UseRecent";

    @InjectView(R.id.pager)
    private ViewPager pager;

    @InjectView(R.id.tabs)
    private PagerSlidingTabStrip tabStrip;
    
    private TitledPagerAdapter pagerAdapter;

    /**
     * Delegates to the adapter, so it only works after onCreate has built pagerAdapter; before
     * that it throws NullPointerException.
     */
    public <T extends Fragment> T getFragment(final Class<T> cls) {
        return pagerAdapter.getFragment(cls);
    }

    public void openDetails(final YPEntry entry, final LocationInfo location, final float zoom) {
        final Intent intent = new Intent(this, YPItemDetailsActivity.class);
        intent.putExtra(YPItemDetailsActivity.EXTRA_ENTRY, entry);
        intent.putExtra(YPItemDetailsActivity.EXTRA_LOCATION, location);
        // A zoom of zero or less leaves the extra out, so YPItemMapFragment falls back to its
        // default of 14.
        if (zoom > 0.0f) {
            intent.putExtra(YPItemDetailsActivity.EXTRA_ZOOM, zoom);
        }
        startActivity(intent);
    }

    /**
     * Up just finishes, returning to whatever started this list.
     */
    @Override
    protected boolean navigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        Category category = intent.getParcelableExtra(EXTRA_CATEGORY);
        // The category wins over EXTRA_WHAT; if neither extra is present the title is null.
        final String title = category != null ? category.getDescription() : intent.getStringExtra(EXTRA_WHAT);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);

        // The list tab is always first and the map tab, when added, second.
        pagerAdapter = new TitledPagerAdapter(this, pager)
            .addPage(getString(R.string.item_list_fragment_title), YPItemListFragment.class);
        if (AppUtils.hasMapsPermissions(this)) {
            pagerAdapter.addPage(getString(R.string.item_list_fragment_map_title), YPMapFragment.class);
        }
        pager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(pager);
    }
}
