/*
 * List fragment form of the shared injection split. The activity's injector fills ordinary members
 * in onCreate and view-bound members in onViewCreated, after the list view exists. Subclasses
 * overriding either method must call super.
 */
package eu.tordario.ote11888.ui.base;

import android.os.Bundle;
import android.view.View;

import org.holoeverywhere.app.ListFragment;

import roboguice.RoboGuice;

/**
 * A HoloEverywhere list fragment with RoboGuice injection: members on create, views once the view
 * exists.
 */
public abstract class BaseListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
    }
}
