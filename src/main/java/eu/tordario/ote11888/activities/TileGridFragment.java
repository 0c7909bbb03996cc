/*
 * Base for the home tile pages. A subclass names a layout, and onCreateView inflates it and sizes
 * every known tile button to the same square, using the screen width, the padding and the
 * tiles-per-row resources. It also hides the phone-related tiles on devices without telephony.
 */
package eu.tordario.ote11888.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.AppBaseFragment;
import eu.tordario.ote11888.net.AppUtils;

import org.holoeverywhere.LayoutInflater;

public abstract class TileGridFragment extends AppBaseFragment
{
    /**
     * Ids absent from a given layout are skipped, so each page can hold any subset of the tiles.
     */
    private static void applyLayoutParams(LayoutParams params, View view, int resId)
    {
        View button = view.findViewById(resId);
        if (button != null)
        {
            button.setLayoutParams(params);
        }
    }

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutResId(), container, false);

        Activity activity = getActivity();

        Resources res = activity.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.tile_padding);
        Point screenSize = AppUtils.getScreenSize(activity);
        int tilesPerRow = getActivity().getResources().getInteger(R.integer.tiles_per_row);

        // Subtracts twice the padding for each of tilesPerRow + 1 gaps and splits the rest; with a
        // 1080 px width, 8 px padding and 3 per row, (1080 - 64) / 3 = 338 after integer division.
        int width = (screenSize.x - 2 * padding * (tilesPerRow + 1)) / tilesPerRow;
        // Tiles are square.
        int height = width;

        // One params object is shared by all tiles, so changing it later would resize every tile.
        LayoutParams params = new LayoutParams(width, height);
        // Vertical margins are three quarters of the padding, rounded down by integer division: 8
        // px gives 6 px, 5 px gives 3 px.
        params.topMargin = 3 * padding / 4;
        params.bottomMargin = 3 * padding / 4;
        params.leftMargin = padding;
        params.rightMargin = padding;

        applyLayoutParams(params, view, R.id.btn_near);
        applyLayoutParams(params, view, R.id.btn_search);
        applyLayoutParams(params, view, R.id.btn_useful);

        applyLayoutParams(params, view, R.id.btn_11888);
        applyLayoutParams(params, view, R.id.btn_favorites);
        applyLayoutParams(params, view, R.id.btn_caller_id);
        applyLayoutParams(params, view, R.id.btn_catalog_1);
        applyLayoutParams(params, view, R.id.btn_catalog_2);
        applyLayoutParams(params, view, R.id.btn_settings);
        applyLayoutParams(params, view, R.id.btn_dummy_1);

        // GONE rather than INVISIBLE, so the call and caller-ID tiles take no space in their row.
        if (!AppUtils.hasTelephony(getSupportActivity()))
        {
            View v11888 = view.findViewById(R.id.btn_11888);
            if (v11888 != null)
            {
                v11888.setVisibility(View.GONE);
            }

            View vCallerId = view.findViewById(R.id.btn_caller_id);
            if (vCallerId != null)
            {
                vCallerId.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
