/*
 * Shows the entry's photos as a grid of thumbnails. onCreate copies the photo URLs from the entry
 * in the activity's intent, and onCreateView sizes the thumbnails from the screen width and builds
 * an ImageGridAdapter over them. onResume attaches the scroll and click listeners and onPause
 * removes them, so gridView must exist, having been created in onCreateView, before either runs.
 */
package eu.tordario.ote11888.activities;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.ImageGridAdapter;
import eu.tordario.ote11888.ui.base.AppBaseFragment;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.GridView;

public class YPItemPhotosFragment extends AppBaseFragment {

    /**
     * Copy of the entry's photo URLs, made once in onCreate.
     */
    ArrayList<String> photoUrls;

    private GridView gridView;
    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final YPEntry entry = getActivity().getIntent().getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY);

        photoUrls = new ArrayList<String>(entry.getPhotos());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_yp_item_details_photos, container, false);

        final Activity activity = getActivity();
        final int photoPadding = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
        final Point screenSize = AppUtils.getScreenSize(activity);
        final int photosPerRow = getActivity().getResources().getInteger(R.integer.photos_per_row);
        // Subtracts 2 × padding for each of the columns + 1 gaps, divides by the column count,
        // then scales to three quarters, with integer division at each step. For example, 720 px
        // width, 4 px padding and 3 per row give (720 − 32) / 3 = 229, then 229 × 3 / 4 = 171.
        final int photoSize = (screenSize.x - (2 * photoPadding * (photosPerRow + 1))) / photosPerRow * 3 / 4;

        gridView = (GridView)view.findViewById(R.id.gridView);
        gridView.setAdapter(new ImageGridAdapter(activity,
                R.layout.list_item_thumbnail, null, photoSize, new ArrayList<String>(photoUrls)));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are dropped on pause and rebuilt on resume, so ImageClickListener holds this
        // fragment only while it is resumed.
        gridView.setOnScrollListener(null);
        gridView.setOnItemClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With both flags false, PauseOnScrollListener keeps loading images during scrolling and
        // flinging.
        gridView.setOnScrollListener(new com.nostra13.universalimageloader.core.assist.PauseOnScrollListener(imageLoader, false, false));
        gridView.setOnItemClickListener(new ImageClickListener(this));
    }
}
