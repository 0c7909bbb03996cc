/*
 * Fills list rows for YPEntry items: a logo loaded by URL, title, category line, distance,
 * address, a gold or platinum marker, a five-star rating and a spacer. Each optional view is
 * looked up by id and skipped when the layout lacks it. When an item is present, each view that
 * exists is set or hidden for it, because a recycled row still shows the previous item's state.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.TextHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class YPEntryAdapter extends ArrayAdapter<YPEntry> {

	private final boolean locationEnabled;
	private final int layoutRes;
	/**
	 * The shared ImageLoader instance is fetched once for each adapter and loads logos from their
	 * URLs.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean showStars = true;
	/**
	 * Read in getView: when it is false, the distance view is hidden for every row.
	 */
	private boolean showDistance = true;

	public YPEntryAdapter(Context context, int layoutRes, List<YPEntry> objects) {
		super(context, layoutRes, objects);
		this.layoutRes = layoutRes;
		locationEnabled = AppUtils.hasMapsPermissions(context);
	}

	/**
	 * Null views are skipped, so layouts with fewer star images still work.
	 */
	private static void setStarImage(ImageView view, boolean hasStar)
	{
		if (view != null)
		{
			if (hasStar)
			{
				view.setImageResource(R.drawable.ic_rate_star_market_on);
			}
			else
			{
				view.setImageResource(R.drawable.ic_rate_star_market_off);
			}
		}

	}

	public void setShowStars(boolean showStars) {
		this.showStars = showStars;
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Context context = getContext();
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(layoutRes, parent, false);
		}

		YPEntry ypEntry = getItem(position);
		if (ypEntry != null) {

			// The subtitle serves as the logo URL; a blank value hides the logo view and nothing
			// is loaded.
			String logoUrl = ypEntry.getSubtitle();

			ImageView imageView = (ImageView) convertView.findViewById(R.id.logo);
			if (imageView != null) {
				if (StringUtils.isNotBlank(logoUrl)) {
					imageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(logoUrl, imageView);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}

			String title = ypEntry.getTitle();
			title = StringUtils.defaultString(title);
			AppUtils.setText(title, (TextView) convertView.findViewById(R.id.text));

			String category = ypEntry.getCategory();
			String smallDescription = ypEntry.getSmallDescription();
			// Falls back to the small description only when the category is null; an empty
			// category is kept as it is.
			String categoryLine = StringUtils.defaultString(category, smallDescription);
			// A category line identical to the title is hidden.
			AppUtils.setText(categoryLine.equals(title) ? null : categoryLine, (TextView) convertView.findViewById(R.id.category));

			TextView textView = (TextView) convertView.findViewById(R.id.distance);
			if (textView != null) {
				long distance = ypEntry.getDistance();
				// The distance is shown only when showDistance is on and the value is positive;
				// zero or a negative value hides the view.
				if (showDistance && distance > 0) {
					textView.setText(TextHelper.formatDistance(context, distance));
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}

			// The spacer check below tests this value.
			String address = ypEntry.format(true, false, false);
			if (address.length() > 0) {
				address += "\n";
			}
			address += ypEntry.format(false, false, true);
			AppUtils.setText(address, (TextView) convertView.findViewById(R.id.address));

			final View platinumView = convertView.findViewById(R.id.platinum);
			if (platinumView != null) {
				// A gold or a platinum entry shows the same marker.
				platinumView.setVisibility((ypEntry.isGold() || ypEntry.isPlatinum()) ? View.VISIBLE : View.GONE);
			}
			
			
			final View rating = convertView.findViewById(R.id.rating);
			if (rating != null) {
				final Double ratingVal = ypEntry.getRating();
				if (ratingVal != null && ratingVal > 0.0)
				{
					// Math.round turns the rating into whole stars. For example, 3.5 gives 4, so
					// stars one to four are on and star five is off; 2.4 gives 2.
					final int stars = (int) Math.round(ratingVal);
					setStarImage((ImageView) convertView.findViewById(R.id.star01), stars >= 1);
					setStarImage((ImageView) convertView.findViewById(R.id.star02), stars >= 2);
					setStarImage((ImageView) convertView.findViewById(R.id.star03), stars >= 3);
					setStarImage((ImageView) convertView.findViewById(R.id.star04), stars >= 4);					
					setStarImage((ImageView) convertView.findViewById(R.id.star05), stars >= 5);	
					rating.setVisibility(View.VISIBLE);
					
				}
				else
				{
					rating.setVisibility(View.GONE);
				}
				
			}
			
			

			// The spacer keeps its room only when a distance or an address is shown
			boolean distanceShown = (textView != null && textView.getVisibility() == View.VISIBLE);
			// The visibility checked here was set a few lines above for this item, so it reflects
			// the current entry and not a recycled one.
			if (distanceShown || StringUtils.isNotBlank(address)) {
				convertView.findViewById(R.id.spacer).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.spacer).setVisibility(View.GONE);
			}
		}

		return convertView;

	}

}
