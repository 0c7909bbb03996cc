/*
 * Exercises FavoritesActivity on its DragSortListView. It covers adding categories through the
 * category dialog, reordering by drag, removing by the delete icon, the saved order, the search a
 * tap starts, and the edit action mode with its ten-item cap. Gestures are raw MotionEvents
 * dispatched straight to the list, and helpers idle the main looper after each step so that posted
 * work and layout are done before rows are read.
 */
package eu.tordario.ote11888.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.model.LocationInfo;
import eu.tordario.ote11888.search.CategoryDialog;
import eu.tordario.ote11888.services.FavoriteCategories;
import eu.tordario.ote11888.widget.dragsortlistview.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowInstrumentation;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    private FavoritesActivity activity;

    @Before
    public void startBackend() {
        TestSupport.startBackend();
    }

    @Test
    public void categoriesAddedMovedAndRemovedAreKeptInTheirOrder() {
        // Kept as a controller so the same activity can be paused, stopped and destroyed later.
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class).setup();
        activity = screen.get();
        // Editing starts here; the adds, the drag and the delete below rely on it.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_edit));
        add("Φαρμ");
        add("Ταξί");
        // Each typed prefix must match exactly one category, which is added at the end.
        assertEquals(Arrays.asList("Φαρμακεία", "Ταξί"), rows());

        // the second row is dragged above the first
        drag(1, 0);
        assertEquals(Arrays.asList("Ταξί", "Φαρμακεία"), rows());

        // the delete icon of the second row removes it
        tapDelete(1);
        assertEquals(Arrays.asList("Ταξί"), rows());
        ShadowBackupManager backup = Shadow.extract(activity.backupManager);
        // The backup manager is told of changes exactly twice over this sequence.
        assertEquals(2, backup.getDataChangedCount());

        screen.pause().stop().destroy();
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // A fresh activity after destroy shows only the remaining row, so the order is read back
        // from storage.
        assertEquals(Arrays.asList("Ταξί"), rows());
    }

    @Test
    public void aTapSearchesTheCategoryNearTheChosenLocation() throws Exception {
        // Ids 101 and 108 give Φαρμακεία and Ταξί; only 101 is saved with useCategoryId true.
        seed(101, 108);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Enabled with no fix yet, so the screen is still looking for the location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(Arrays.asList("Φαρμακεία", "Ταξί"), rows());

        // while my location is being found, a tap only says so
        tap(0);
        assertEquals(activity.getString(R.string.location_toast_refreshing), TestSupport.latestToast());
        // No search is started before a location exists.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestSupport.simulateFixInAthens(locationManager);
        // Waits until the spinner shows the address found for the simulated fix.
        TestSupport.waitFor(() -> TestSupport.findText(activity.findViewById(R.id.spinner), "Ερμού 10, Αθηναίων, Αττικής") != null);
        tap(0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(YPItemListActivity.class.getName(), search.getComponent().getClassName());
        // The category travels as a parcelable, and the fix's longitude arrives in the location
        // extra.
        assertEquals(101, ((Category) search.getParcelableExtra(YPItemListActivity.EXTRA_CATEGORY)).getCategoryId());
        LocationInfo location = search.getParcelableExtra(YPItemListActivity.EXTRA_LOCATION);
        assertEquals(23.7348, location.getLocation().getLongitude(), 1e-6);

        // a favourite without a usable id is searched by its name
        tap(1);
        search = shadowOf(activity).getNextStartedActivity();
        assertEquals("Ταξί", search.getStringExtra(YPItemListActivity.EXTRA_WHAT));
        assertFalse(search.getBooleanExtra(YPItemListActivity.EXTRA_FREE_TEXT, true));
        // Searched by name as a category search, not free text, and with no category extra.
        assertFalse(search.hasExtra(YPItemListActivity.EXTRA_CATEGORY));
    }

    @Test
    public void editModeAddsUpToTheMaximumAndEndsWithTheActionMode() throws Exception {
        // Nine favourites, one below the ten allowed.
        seed(101, 102, 103, 104, 105, 106, 107, 108, 109);
        // as after a tap on the screen
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        View row = list().getChildAt(0);
        // A long press on a row enters editing; idling runs the posted work that shows the delete
        // icons.
        assertTrue(row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());

        // a tap while editing opens nothing, and a category already there is not added again
        tap(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        add("Φαρμ");
        // Still nine after Φαρμ, since its match is already a favourite.
        assertEquals(9, list().getCount());

        // the tenth favourite turns "add" off, a removal turns it on again
        add("Κομμ");
        assertEquals(10, list().getCount());
        // Waits until the tenth row is on screen.
        TestSupport.waitFor(() -> list().getLastVisiblePosition() == 9);
        // Item 0 of the action mode menu is add, disabled at ten.
        assertFalse(activity.actionMode.getMenu().getItem(0).isEnabled());
        tapDelete(0);
        assertEquals(9, list().getCount());
        assertTrue(activity.actionMode.getMenu().getItem(0).isEnabled());

        activity.actionMode.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing the action mode clears the field and hides the delete icons again.
        assertNull(activity.actionMode);
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.delete).getVisibility());
        List<String> order = favorites();
        drag(1, 0);
        // Outside editing, a drag leaves the order as it was; adapter items are compared, not
        // screen text.
        assertEquals(order, favorites());
    }

    /**
     * Ids must lie in 101 to 109, since each picks its name at id - 101; they are saved before the
     * activity is built, so it loads them.
     */
    private void seed(long... ids) throws Exception {
        FavoriteCategories favorites = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(FavoriteCategories.class);
        String[] names = { "Φαρμακεία", "Εστιατόρια", "Καφετέριες", "Σούπερ μάρκετ", "Πρατήρια καυσίμων",
                "Νοσοκομεία", "Αστυνομικά τμήματα", "Ταξί", "Ιατροί" };
        List<Category> categories = new ArrayList<Category>();
        for (long id : ids) {
            categories.add(Category.fromJson(new JSONObject().put("categoryId", id)
                    .put("description", names[(int) id - 101]).put("useCategoryId", id == 101)));
        }
        favorites.saveCategories(categories);
    }

    private void tap(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idle before, so the rows exist, and after, so posted click work has run.
        list().performItemClick(list().getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(int from, int to) {
        View dragged = list().getChildAt(from);
        View target = list().getChildAt(to);
        // 10 pixels in from the dragged row's right edge, at row centres.
        int x = dragged.getRight() - 10;
        touch(MotionEvent.ACTION_DOWN, x, dragged.getTop() + dragged.getHeight() / 2);
        // One move covers a whole row height, which is beyond the touch slop, so the drag starts
        // here; the up then reports a drop on the target row, for example from 1 to 0.
        touch(MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 2);
    }

    private void add(String text) {
        View addItem = findByDescription(activity.getWindow().getDecorView(), activity.getString(R.string.action_add));
        addItem.performClick();
        CategoryDialog dialog = null;
        shadowOf(Looper.getMainLooper()).idle();
        // The last added CategoryDialog found wins; with none, the calls below throw.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CategoryDialog && fragment.isAdded()) {
                dialog = (CategoryDialog) fragment;
            }
        }
        ((EditText) dialog.getDialog().findViewById(R.id.search_view_ex_text)).setText(text);
        final ListView found = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        // Waits until the search has exactly one result, both in the adapter and laid out as a
        // row.
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 1 && found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Settling gives the pick's background work time to finish.
        TestSupport.settle();
    }

    private void tapDelete(int position) {
        View row = list().getChildAt(position);
        View delete = row.findViewById(R.id.delete);
        // Icon centre in the list's coordinates, from the row's offset plus the icon's offset in
        // the row.
        int x = row.getLeft() + delete.getLeft() + delete.getWidth() / 2;
        int y = row.getTop() + delete.getTop() + delete.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // No move between down and up, so no drag starts and the up lands on the same icon.
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int x, int y) {
        // Down and event times are 0, with no meta state; each event goes straight to the list,
        // skipping the window.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        list().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DragSortListView list() {
        return (DragSortListView) activity.getListView();
    }

    private List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.texts(list());
    }

    private List<String> favorites() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getCount(); i++) {
            // Reads adapter items, so rows off screen are included.
            names.add(((Category) list().getItemAtPosition(i)).getDescription());
        }
        return names;
    }

    private static View findByDescription(View view, String description) {
        // A view without a description is compared as the string null.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByDescription(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
