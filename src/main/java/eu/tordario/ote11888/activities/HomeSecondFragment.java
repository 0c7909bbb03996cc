/*
 * Second home tile page; it supplies the fragment_home_2 layout for TileGridFragment to size and
 * fill.
 */
package eu.tordario.ote11888.activities;

import eu.tordario.ote11888.R;

public class HomeSecondFragment extends TileGridFragment
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_home_2;
    }
}
