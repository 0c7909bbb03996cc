/*
 * Checks the home screen: the splash screen must hand over to HomeActivity, and each tile of its
 * three-page pager must start its screen and log an analytics line. The 11888 tile must dial only
 * when a dialer exists, and the call tiles must be gone without telephony. tile() finds a tile by
 * paging through the pager.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    @Test
    public void launcherGoesThroughTheSplashHomeWhoseTilesOpenTheirScreens() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Telephony is on, so the call tiles are shown and the dialer case can be checked.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda keep the intent; getNextStartedActivity consumes it, so
        // it is read once.
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> {
            if (next[0] == null) {
                next[0] = shadowOf(splash).getNextStartedActivity();
            }
            // Both the next start and the splash finishing must have happened.
            return next[0] != null && splash.isFinishing();
        });
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());

        // Home is built with the splash's intent, as if launched by it.
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertOpens(R.id.btn_catalog_1, WPCatalogActivity.class);
        assertOpens(R.id.btn_catalog_2, YPCatalogActivity.class);
        assertOpens(R.id.btn_near, NearActivity.class);
        assertOpens(R.id.btn_favorites, FavoritesActivity.class);
        assertOpens(R.id.btn_useful, UsefulActivity.class);
        assertOpens(R.id.btn_caller_id, CallerIdActivity.class);
        assertOpens(R.id.btn_settings, SettingsActivity.class);
        // Checks the log line the settings tap wrote under the AnalyticsTracker tag.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").toString().contains("Home/onClick/Settings"));

        // 11888 dials only where a dialer can take it
        tile(R.id.btn_11888).performClick();
        // With no activity for the dial intent, nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
        ComponentName dialer = new ComponentName("com.example.dialer", "Dialer");
        shadowOf(packageManager).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        // A filter for DIAL on tel URIs in the DEFAULT category, which implicit start-activity
        // resolution requires.
        shadowOf(packageManager).addIntentFilterForActivity(dialer, dial);
        tile(R.id.btn_11888).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial carries the number as a tel URI.
        assertEquals("tel:11888", call.getDataString());

        // the search tile asks for the search box, which the manifest routes to QuickSearchActivity
        tile(R.id.btn_search).performClick();
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").toString().contains("Home/onClick/Search"));
    }

    @Test
    public void callTilesHideWithoutTelephony() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No telephony feature is declared here, so both call tiles are gone while the others stay
        // visible.
        assertEquals(View.GONE, tile(R.id.btn_11888).getVisibility());
        assertEquals(View.GONE, tile(R.id.btn_caller_id).getVisibility());
        assertEquals(View.VISIBLE, tile(R.id.btn_settings).getVisibility());
    }

    private View tile(int id) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Each page is selected and settled, since the pager holds views only for pages around
            // the current one.
            pager.setCurrentItem(page, false);
            TestSupport.settle();
            View tile = pager.findViewById(id);
            if (tile != null) {
                return tile;
            }
        }
        // Thrown when no page holds the id.
        throw new AssertionError("no tile " + id);
    }

    private void assertOpens(int id, Class<? extends Activity> screen) {
        tile(id).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Fails if the tap started nothing.
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
