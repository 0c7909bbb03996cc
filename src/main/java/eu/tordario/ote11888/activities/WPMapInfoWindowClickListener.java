/*
 * Listener that WPMapFragment sets for marker info-window clicks; its handler only checks that the
 * fragment is still attached to an activity and takes no action.
 */
package eu.tordario.ote11888.activities;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class WPMapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener
{
    final WPMapFragment fragment;

    WPMapInfoWindowClickListener(WPMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Info window clicks are not handled
        if (fragment.getActivity() != null)
        {
        }
    }
}
