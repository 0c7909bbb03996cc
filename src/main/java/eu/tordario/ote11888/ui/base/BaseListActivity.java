/*
 * Repeats BaseActivity's logic on a ListActivity base: the same injection order in onCreate, view
 * injection on content change, injector teardown and up navigation. In addition, each
 * onContentChanged wires the list's long clicks to onListItemLongClick, which subclasses override.
 * By default that method returns false, so the long press counts as unhandled.
 */
package eu.tordario.ote11888.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.google.inject.Key;

import eu.tordario.ote11888.activities.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.widget.ListView;

import roboguice.RoboGuice;
import roboguice.activity.event.OnCreateEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * BaseActivity's RoboGuice wiring and up navigation on a HoloEverywhere list activity, whose list
 * also reports long clicks to onListItemLongClick.
 */
public abstract class BaseListActivity extends ListActivity implements RoboContext {
    /**
     * The per-activity store that RoboGuice's context scope reads through getScopedObjectMap.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Inject
    ContentViewListener contentViewListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final RoboInjector injector = RoboGuice.getInjector(this);
        // Members are injected before super.onCreate, so they exist for any superclass callbacks.
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        // ContentViewListener sets the @ContentView layout on this event.
        injector.getInstance(EventManager.class).fire(new OnCreateEvent(savedInstanceState));
    }

    @Override
    protected void onDestroy() {
        // The injector is released before the superclass tears down.
        RoboGuice.destroyInjector(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
        // Set again on every content change, because a new layout brings a new ListView.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // getListView is passed instead of parent so the handler receives the
                // HoloEverywhere ListView type.
                return onListItemLongClick(getListView(), view, position, id);
            }
        });
    }

    /**
     * A long click on a row of the list; returns whether it was handled.
     */
    protected boolean onListItemLongClick(ListView l, View v, int position, long id) {
        // Returning false leaves the long press unhandled for the framework's normal processing.
        return false;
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
        // CLEAR_TOP with finish returns to an existing HomeActivity and closes this screen
        // together with any above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }
}
