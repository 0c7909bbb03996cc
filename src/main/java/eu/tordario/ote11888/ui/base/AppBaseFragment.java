/*
 * Splits RoboGuice injection across the fragment lifecycle. Plain members are injected in
 * onCreate, once the activity's injector is reachable, and view members in onViewCreated, when the
 * fragment's views can be found. Subclasses that override either method must call super to keep
 * injection.
 */
package eu.tordario.ote11888.ui.base;

import android.os.Bundle;
import android.view.View;

import org.holoeverywhere.app.Fragment;

import roboguice.RoboGuice;

/**
 * A HoloEverywhere fragment with RoboGuice injection: members on create, views once the view exists.
 */
public abstract class AppBaseFragment extends Fragment {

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
