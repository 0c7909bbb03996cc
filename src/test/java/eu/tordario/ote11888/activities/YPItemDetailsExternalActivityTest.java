/*
 * Checks that a business shared from its details screen can be opened again from the link, and
 * what happens when it cannot. A plain-text send target is registered so the share provider lists
 * it, and the link is cut from the shared text. The manifest must resolve that link to the
 * external details activity. That activity loads the entry, forwards it to the normal details
 * screen and finishes. When the id is unknown, missing, or the network is down, it stays open with
 * its empty view. The backend is started before each test.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.services.YellowPagesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class YPItemDetailsExternalActivityTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Shares the entry shown by the details screen to a mail app and returns the link in the text. */
    private static String sharedLink(YPItemDetailsActivity details) throws Exception {
        // The package manager starts with no send handlers, so a component with an ACTION_SEND
        // plain-text filter is added; otherwise the share submenu would have nothing to list.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        PackageManager pm = details.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(mail, filter);
        MenuBuilder menu = new MenuBuilder(details);
        details.onCreateOptionsMenu(menu);
        SubMenu share = menu.addSubMenu("");
        // Preparing the provider's submenu fills it with the registered send targets; item 0 is
        // that component.
        menu.findItem(R.id.action_share).getActionProvider().onPrepareSubMenu(share);
        ((MenuItemImpl) share.getItem(0)).invoke();
        String text = shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The link runs from the first "http" to the end of the text; if the text has none,
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        return text.substring(text.indexOf("http"));
    }

    private static YPItemDetailsExternalActivity open(String link) {
        return Robolectric.buildActivity(YPItemDetailsExternalActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void sharedLinkOpensTheBusinessWhoseUpGoesHome() throws Exception {
        // The entry comes straight from the service by id, so the test needs no catalog or results
        // screen first.
        YPItemDetailsActivity shared = Robolectric.buildActivity(YPItemDetailsActivity.class, new Intent()
                .putExtra(YPItemDetailsActivity.EXTRA_ENTRY, RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                        .getInstance(YellowPagesService.class).getListingById("yp017"))).setup().get();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedLink(shared)));
        // Resolving against the manifest proves that a tap on the shared link would reach the
        // external details activity.
        assertEquals(YPItemDetailsExternalActivity.class.getName(),
                shared.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        final YPItemDetailsExternalActivity external = Robolectric.buildActivity(YPItemDetailsExternalActivity.class, link).setup().get();
        // The external screen finishes once it has handed the entry on, so its finishing is the
        // signal that the load completed.
        TestSupport.waitFor(() -> external.isFinishing());
        Intent target = shadowOf(external).getNextStartedActivity();
        assertEquals("yp017", ((YPEntry) target.getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY)).getEntryId());
        YPItemDetailsActivity details = Robolectric.buildActivity(YPItemDetailsActivity.class, target).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(TestSupport.findText(details.getWindow().getDecorView(), "Ταβέρνα Η Πλάκα"));

        // Up is simulated by selecting an item with android.R.id.home. It must start HomeActivity
        // with exactly CLEAR_TOP and NEW_TASK and no other flags.
        details.onOptionsItemSelected(new MenuBuilder(details).add(0, android.R.id.home, 0, ""));
        Intent up = shadowOf(details).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, up.getFlags());
    }

    @Test
    public void linkWithoutKnownIdOrNetworkShowsTheEmptyView() {
        // An unknown id keeps the screen open with its empty view and a not-found message, instead
        // of forwarding or finishing.
        final YPItemDetailsExternalActivity unknown = open("http://localhost:18888/yp/detail/x?_ypId=yp999");
        TestSupport.waitFor(() -> unknown.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertNotNull(TestSupport.findText(unknown.getWindow().getDecorView(), "Η καταχώριση δεν βρέθηκε"));
        assertFalse(unknown.isFinishing());

        // A link without the id parameter also ends at the empty view.
        assertEquals(View.VISIBLE, open("http://localhost:18888/yp/detail/x").findViewById(android.R.id.empty).getVisibility());

        ConnectivityManager manager = (ConnectivityManager) unknown.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even a known id cannot be loaded, so the empty view and the
        // network toast appear while the screen stays open.
        shadowOf(manager).setActiveNetworkInfo(null);
        YPItemDetailsExternalActivity offline = open("http://localhost:18888/yp/detail/x?_ypId=yp017");
        assertEquals(View.VISIBLE, offline.findViewById(android.R.id.empty).getVisibility());
        assertEquals(offline.getString(R.string.network_unavailable), TestSupport.latestToast());
        assertFalse(offline.isFinishing());
    }
}
