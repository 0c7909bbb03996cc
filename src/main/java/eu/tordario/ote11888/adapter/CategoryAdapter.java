/*
 * Shows Category items as rows of description text plus an optional icon. Icons are built on each
 * bind through Category.createIconDrawable, and only when showIcons is set. The image view is
 * hidden when icons are off, when no drawable is produced, or when building it throws IOException,
 * so the text row still renders.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.net.ClassNames;

import java.io.IOException;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

	private static final String TAG = ClassNames.getSimpleTag(CategoryAdapter.class);

	private final int layoutId;
	private final int textViewId;

	/**
	 * When false, no icon is ever requested and each bound row's image view is set to GONE.
	 */
	private final boolean showIcons;

	public CategoryAdapter(Context context, int resource, int textViewResourceId,
	    List<Category> objects) {
		// Icons are shown by default.
		this(context, resource, textViewResourceId, objects, true);
	}

	public CategoryAdapter(Context context, int resource, int textViewResourceId,
	    List<Category> objects, boolean showIcons) {
		super(context, resource, textViewResourceId, objects);

		this.layoutId = resource;
		this.textViewId = textViewResourceId;

		this.showIcons = showIcons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context c = getContext();

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) c
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutId, parent, false);
		}

		Category category = getItem(position);
		if (category != null) {
			TextView textView = (TextView) view.findViewById(textViewId);

			final String description = category.getDescription();
			// Text is set only when both the view and the description exist; a null description
			// leaves the view untouched.
			if (textView != null && description != null)
				textView.setText(description);

			// The image view is found by the fixed R.id.image, unlike the text view, which uses
			// the id passed to the constructor.
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			if (imageView != null) {
				try {
					Drawable d = null;

					if (showIcons) {
						d = category.createIconDrawable(c);
					}

					// Set image if we have a drawable, else hide it
					if (d != null) {
						imageView.setImageDrawable(d);
						imageView.setVisibility(View.VISIBLE);
					} else {
						imageView.setVisibility(View.GONE);
					}
				} catch (IOException e) {
					// A failed icon build hides the image and logs the error, and the row keeps
					// its text.
					imageView.setVisibility(View.GONE);

					Log.e(TAG, "Cannot draw icon", e);
				}
			}
		}

		return view;
	}

}
