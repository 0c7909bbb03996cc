/*
 * Fills each review row with the username, a date relative to now and the body text, and inflates
 * the row layout only when no recycled view is given.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.Review;
import eu.tordario.ote11888.net.AppUtils;

import java.util.Date;
import java.util.List;

public class ReviewAdapter extends ArrayAdapter<Review> {

	private final int layoutRes;

	public ReviewAdapter(Context context, int layoutRes, List<Review> objects) {
		super(context, layoutRes, objects);
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = getContext();
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(layoutRes, parent, false);
		}

		Review review = getItem(position);
		if (review != null) {

			AppUtils.setText(review.getUsername(), (TextView) convertView.findViewById(R.id.title));

			// The date is given relative to the current time with whole-day resolution, so a
			// review from two days ago reads in days and not in hours. A null item leaves the
			// row's text views as they were.
			AppUtils.setText(DateUtils.getRelativeTimeSpanString(review.getDate().getTime(), new Date().getTime(), DateUtils.DAY_IN_MILLIS),
					(TextView) convertView.findViewById(R.id.date));

			AppUtils.setText(review.getBody(), (TextView) convertView.findViewById(R.id.text));
		}

		return convertView;
	}
}
