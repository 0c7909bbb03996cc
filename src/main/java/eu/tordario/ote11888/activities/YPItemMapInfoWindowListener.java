/*
 * Handles clicks on the marker info window of YPItemMapFragment, which installs this listener in
 * onResume and removes it in onPause; it checks that the fragment is still attached to an
 * activity.
 */
package eu.tordario.ote11888.activities;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class YPItemMapInfoWindowListener implements GoogleMap.OnInfoWindowClickListener {
  
    final YPItemMapFragment fragment;
    
    YPItemMapInfoWindowListener(final YPItemMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        if (fragment.getActivity() == null) {
            return;
        }
    }
}
