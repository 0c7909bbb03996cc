/*
 * Supplies ViewPager pages, each built from layoutId with an image view and a progress bar found
 * by the ids passed in. instantiateItem inflates a page, starts the image load with a
 * PagerImageListener that toggles that page's progress bar, adds the page to the container and
 * returns the page as its key. destroyItem removes that page, and isViewFromObject matches pages
 * against that key by equality.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import eu.tordario.ote11888.net.ClassNames;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * Package-private so PagerImageListener logs under the same tag.
	 */
	static final String TAG = ClassNames.getSimpleTag(ImagePagerAdapter.class);

	private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	private final Context context;
	private final int layoutId;
	private final int imageViewId;
	private final int progressBarId;
	private final DisplayImageOptions displayOptions;
	private final List<String> urls;

	public ImagePagerAdapter(Context context, int layoutId, int imageViewId,
	    int progressBarId, DisplayImageOptions displayOptions, List<String> urls) {
		this.context = context;
		this.layoutId = layoutId;
		this.imageViewId = imageViewId;
		this.progressBarId = progressBarId;
		this.displayOptions = displayOptions;
		this.urls = urls;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout;
		LayoutInflater vi = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with attachToRoot false, so that it is added to the container explicitly below.
		imageLayout = vi.inflate(layoutId, view, false);

		ImageView imageView = (ImageView) imageLayout.findViewById(imageViewId);
		ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(progressBarId);

		imageLoader.displayImage(
			urls.get(position), 
			imageView, 
			displayOptions, 
			new PagerImageListener(this, progressBar)
		);

		// Added at index 0 of the container's children.
		view.addView(imageLayout, 0);

		// The page view itself is the key object later passed to destroyItem and isViewFromObject.
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
