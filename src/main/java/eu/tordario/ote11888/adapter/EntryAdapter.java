/*
 * Binds EntryBase items to two-line rows with an icon and an optional progress bar. For each bound
 * entry, the progress bar is reset to GONE and the subtitle view to VISIBLE. The title comes from
 * getTitle and the subtitle from entry.format(true, false, true). If CallerIdSettings allows it,
 * the icon view is then passed to the shared ImageLoader, replacing the icon set earlier in the
 * same bind.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.net.AppUtils;

import java.util.List;

/**
 * Lists EntryBase items. Every row gets the application icon, and the entry's image URL goes to
 * imageLoader when loading is enabled and the URL passes StringUtils.isNotBlank.
 */
public class EntryAdapter extends ArrayAdapter<EntryBase> {

	/**
	 * Shared ImageLoader singleton; it has to be initialised with a configuration before
	 * displayImage is called.
	 */
	private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	private final int layoutId;

	public EntryAdapter(Context context, int resource,
	    List<EntryBase> objects) {
		super(context, resource, objects);

		this.layoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get context
		Context c = getContext();

		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutId, parent, false);
		}

		// The application icon is loaded through PackageManager on every bind, including rows
		// whose item is null, and it stays as the icon until a loaded image replaces it.
		Drawable d = c.getApplicationInfo().loadIcon(c.getPackageManager());
		ImageView iconView = (ImageView) view.findViewById(android.R.id.icon1);
		if (iconView != null) {
			iconView.setImageDrawable(d);
			// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned even without
			// a drawable.
			iconView.setVisibility(d != null ? View.VISIBLE : View.INVISIBLE);
		}

		TextView titleView = (TextView) view.findViewById(android.R.id.text1), subtitleView = (TextView) view
		    .findViewById(android.R.id.text2);

		ProgressBar progressBar = (ProgressBar) view
		    .findViewById(android.R.id.progress);

		EntryBase entry = getItem(position);

		if (entry != null) {
			final String title = entry.getTitle();
			String subtitle;

			if (progressBar != null) {
				// The progress bar is hidden only once an entry is present; a row with a null item
				// keeps whatever state its layout or previous bind left.
				progressBar.setVisibility(View.GONE);
			}

			if (subtitleView != null) {
				subtitleView.setVisibility(View.VISIBLE);
			}

			AppUtils.setText(title, titleView);

			subtitle = entry.format(true, false, true);

			AppUtils.setText(subtitle, subtitleView);

			if (CallerIdSettings.isImageLoadingEnabled(c)) {
				// getSubtitle supplies the image URL here, while the displayed subtitle text comes
				// from format.
				String url = entry.getSubtitle();
				if (org.apache.commons.lang3.StringUtils.isNotBlank(url) && iconView != null) {
					imageLoader.displayImage(url, iconView);
				}
			}

		}

		return view;
	}

}
