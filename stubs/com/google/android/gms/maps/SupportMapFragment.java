// Stand-in for Google Maps Android API v2's SupportMapFragment: a support Fragment whose view is a
// plain FrameLayout showing a GoogleMap stand-in. getMap() gives the map while the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private static final int LAND_COLOR = 0xFFE8E4D8;

    private GoogleMap map;

    /** Null before onCreateView and after onDestroyView. */
    public GoogleMap getMap() {
        return map;
    }

    /** Returns the map's root, a ViewGroup that callers may add views to. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(LAND_COLOR);
        // Always made here; the library's getMap can return null when Google Play services is
        // unavailable.
        map = new GoogleMap(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }
}
