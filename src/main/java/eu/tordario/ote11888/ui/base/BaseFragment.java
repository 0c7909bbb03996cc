/*
 * Gives map fragments the same two-step RoboGuice injection as the other base fragments. Members
 * are injected in onCreate after the superclass sets up, and view members in onViewCreated once
 * the map view exists. Overrides of either method must call super.
 */
package eu.tordario.ote11888.ui.base;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import roboguice.RoboGuice;

/**
 * The base of the map fragments: a map fragment with RoboGuice injection, members on create and
 * views once the view exists.
 */
public abstract class BaseFragment extends SupportMapFragment {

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
