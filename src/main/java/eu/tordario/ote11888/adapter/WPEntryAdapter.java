/*
 * Fills list rows for WPEntry items with a title, a category and an address in up to two lines,
 * and inflates the row layout only when no recycled view is given.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.net.AppUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WPEntryAdapter extends ArrayAdapter<WPEntry> {

	/**
	 * Read once at construction from the maps-permission check.
	 */
	private final boolean locationEnabled;
	private final int layoutRes;
	/**
	 * Starts true and is changed only through setHighlighted.
	 */
	private boolean highlighted = true;

	public WPEntryAdapter(Context context, int layoutRes, List<WPEntry> objects) {
		super(context, layoutRes, objects);
		this.layoutRes = layoutRes;
		locationEnabled = AppUtils.hasMapsPermissions(context);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = getContext();
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(layoutRes, parent, false);
		}

		WPEntry wpEntry = getItem(position);
		if (wpEntry != null) {

			String title = wpEntry.getTitle();
			// A null title becomes an empty string, so neither the category comparison nor the
			// text view receives null.
			title = StringUtils.defaultString(title);
			AppUtils.setText(title, (TextView) convertView.findViewById(R.id.text));

			String category = wpEntry.getCategory();
			category = StringUtils.defaultString(category);
			// The category is hidden (null is passed) when, after the same StringUtils.defaultString
			// treatment, it equals the title, so the row never shows the same text twice.
			AppUtils.setText(category.equals(title) ? null : category, (TextView) convertView.findViewById(R.id.category));

			// The address is the first formatted part, then a line break only if that part is not
			// empty, then the second part. For example, parts "A" and "B" give "A\nB", while ""
			// and "B" give just "B".
			String address = wpEntry.format(true, false, false);
			if (address.length() > 0) {
				address += "\n";
			}
			address += wpEntry.format(false, false, true);
			AppUtils.setText(address, (TextView) convertView.findViewById(R.id.address));
			
		}

		return convertView;
	}
}
