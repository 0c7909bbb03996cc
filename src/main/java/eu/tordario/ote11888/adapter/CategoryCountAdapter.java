/*
 * Renders Category rows with a description, an icon, a result count and a distance. countText and
 * distanceText turn the category's numeric fields into labels, or return null when a value is
 * zero. AppUtils.setText receives those labels for the count and distance views, the distance
 * together with a spacer view. Counts at or above tooManyThreshold are capped to the threshold
 * with a separate suffix.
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
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.TextHelper;

import java.io.IOException;
import java.util.List;

public class CategoryCountAdapter extends ArrayAdapter<Category> {

	private static final String TAG = ClassNames.getSimpleTag(CategoryCountAdapter.class);

	private final int layoutId;
	/**
	 * From this count up, the row shows the threshold plus the too-many suffix instead of the real
	 * number.
	 */
	private final int tooManyThreshold;

	public CategoryCountAdapter(Context context, int resource, int textViewResourceId, List<Category> objects, int tooManyThreshold) {
		super(context, resource, textViewResourceId, objects);

		this.layoutId = resource;
		this.tooManyThreshold = tooManyThreshold;
	}

	/**
	 * Returns null for a zero count. Example with threshold 100: count 1 gives "1 " plus
	 * result_single, count 37 gives "37 " plus results_many, and count 250 gives "100" followed
	 * directly by results_too_many with no space.
	 */
	private String countText(Category category) {
		String resultCountText = null;

		long resultCount = category.getCount();

		if (resultCount != 0) {
			Context c = getContext();

			if (resultCount < tooManyThreshold) {
				// Formatting uses TextHelper.GREEK_LOCALE, so digits follow that locale rather
				// than the device default.
				resultCountText = String.format(
				    TextHelper.GREEK_LOCALE,
				    "%d %s",
				    resultCount,
				    resultCount == 1 ? c
				            .getString(R.string.result_single) : c
				            .getString(R.string.results_many)
				);
			}
			else {
				resultCountText = String.format(
					TextHelper.GREEK_LOCALE, 
					"%d%s", 
					tooManyThreshold, 
					c.getString(R.string.results_too_many)
				);				
			}
		}

		return resultCountText;
	}

	/**
	 * Returns null for a zero distance; any other value is turned into a label by
	 * TextHelper.formatDistance.
	 */
	private String distanceText(Category category) {
		String distanceText = null;

		long distance = category.getDistance();

		if (distance != 0) {
			distanceText = TextHelper.formatDistance(
			    getContext(),
			    distance);
		}

		return distanceText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context c = getContext();

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutId, parent, false);
		}

		Category category = getItem(position);
		if (category != null) {
			TextView text = (TextView) view.findViewById(R.id.text);
			final String description = category.getDescription();
			if (text != null && description != null)
				text.setText(description);

			ImageView icon = (ImageView) view.findViewById(R.id.image);
			if (icon != null) {
				try {
					// Unlike CategoryAdapter, there is no switch here, so an icon is requested for
					// every bound category.
					Drawable d = category.createIconDrawable(c);
					if (d != null) {
						icon.setImageDrawable(d);
						icon.setVisibility(View.VISIBLE);
					} else {
						icon.setVisibility(View.GONE);
					}
				} catch (IOException e) {
					icon.setVisibility(View.GONE);

					Log.e(TAG, "Cannot draw icon", e);
				}
			}

			TextView count = (TextView) view.findViewById(R.id.count);			
			AppUtils.setText(countText(category), count);

			TextView distance = (TextView) view.findViewById(R.id.distance);
			TextView spacer = (TextView) view.findViewById(R.id.spacer);

			// Handing the spacer over with the distance view lets AppUtils.setText treat both
			// alike, for instance when distanceText returns null.
			AppUtils.setText(distanceText(category), distance, spacer);
		}

		return view;
	}

}
