/*
 * Lists LocationInfo items as one line of formatted address text each. The static formatLocation
 * calls getAddress().format, so it needs an item with a non-null address.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.tordario.ote11888.model.LocationInfo;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<LocationInfo> {

	private final int layoutId;
	private final int textViewId;

	public LocationAdapter(Context context, int resource, int textViewResourceId, List<LocationInfo> objects) {
		super(context, resource, textViewResourceId, objects);

		this.layoutId = resource;
		this.textViewId = textViewResourceId;
	}

	/**
	 * Uses the same flags as LocationDropdownAdapter.formatLocation, so both adapters produce
	 * identical text for a location.
	 */
	public static String formatLocation(LocationInfo info) {
		return info.getAddress().format(true, false, false, true, true);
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

		LocationInfo info = getItem(position);
		if (info != null) {
			String display = formatLocation(info);

			TextView textView = (TextView) view.findViewById(textViewId);
			if (textView != null) {
				// Text is written only when an item is bound; a null item leaves a recycled view
				// unchanged.
				textView.setText(display);
			}
		}
		
		return view;
	}
}
