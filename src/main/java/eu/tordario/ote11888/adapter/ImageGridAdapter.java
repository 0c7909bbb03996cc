/*
 * Feeds a grid of image URLs, one ImageView per position, loaded through the shared ImageLoader
 * with the given display options. Item ids are just positions, and every cell is forced to
 * imageHeight.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**
	 * Height in pixels applied to every cell; the width is left to the layout.
	 */
	private final int imageHeight;
	private final Context context;
	private final int layoutId;
	private DisplayImageOptions displayOptions;
	/**
	 * Kept by reference, so edits to the caller's list show up after notifyDataSetChanged.
	 */
	private final List<String> urls;

	public ImageGridAdapter(Context context, int layoutId, DisplayImageOptions displayOptions, int imageHeight,
	    List<String> urls) {
		this.imageHeight = imageHeight;
		this.context = context;
		this.layoutId = layoutId;
		this.displayOptions = displayOptions;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The layout's root must itself be an ImageView, since the inflated view is cast
			// directly.
			img = (ImageView) vi.inflate(layoutId, parent, false);
		} else {
			img = (ImageView) convertView;
		}

		// Layout params exist here because the view was inflated against the parent, which
		// supplies params even with attachToRoot false.
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.height = imageHeight;
		img.setLayoutParams(params);

		// Runs on every bind, including for recycled views, so each cell shows the URL at its
		// current position.
		imageLoader.displayImage(urls.get(position), img, displayOptions);
		
		return img;
	}

}
