/*
 * Repeats RoboGuice's activity wiring on a HoloEverywhere activity. onCreate injects members, lets
 * the superclass run, then fires OnCreateEvent. onContentChanged injects views each time content
 * is set, and onDestroy drops the injector. getScopedObjectMap gives RoboGuice the per-activity
 * store for context-scoped objects. The action bar's home item calls navigateUp, which subclasses
 * may override.
 */
package eu.tordario.ote11888.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.google.inject.Key;

import eu.tordario.ote11888.activities.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.app.Activity;

import roboguice.RoboGuice;
import roboguice.activity.event.OnCreateEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * A HoloEverywhere activity with RoboGuice injection (members before onCreate, @ContentView and
 * views as the content is set), whose action-bar home item goes up.
 */
public abstract class BaseActivity extends Activity implements RoboContext {
    /**
     * Backs RoboGuice's context scope; objects scoped to this activity are kept here.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Inject
    ContentViewListener contentViewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final RoboInjector injector = RoboGuice.getInjector(this);
        // Members are injected before super.onCreate, so fields are ready for any callbacks the
        // superclass makes.
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        // ContentViewListener sets the @ContentView layout on this event.
        injector.getInstance(EventManager.class).fire(new OnCreateEvent(savedInstanceState));
    }

    @Override
    protected void onDestroy() {
        // The injector and its scoped objects are released before the superclass tears down.
        RoboGuice.destroyInjector(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs on every content change, so view fields are bound again to the new layout.
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return navigateUp();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes up from the action bar's home item: by default back to the home screen.
     */
    protected boolean navigateUp() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses a HomeActivity already in the task and removes the activities above it,
        // and finish also closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }
}
