/*
 * Backs a location spinner whose list is positional: position 0 is the current location and
 * position 1 another location, as the drop-down labels show. The closed view shows the formatted
 * address, a refreshing label with a progress indicator for type 2, or fallback texts. The open
 * list shows only those fixed labels. replaceItem and setItems make their edits with change
 * notification off and then send a single notifyDataSetChanged.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.LocationInfo;

import java.util.List;

public class LocationDropdownAdapter extends ArrayAdapter<LocationInfo> {

	private final int layoutId;
	/**
	 * Layout for rows of the open list; layoutId is used for the closed view.
	 */
	private final int dropDownLayoutId;	

	public LocationDropdownAdapter(Context context, int layoutId, int dropDownLayoutId, int textViewResourceId, List<LocationInfo> objects) {
		super(context, layoutId, textViewResourceId, objects);

		this.layoutId = layoutId;
		this.dropDownLayoutId = dropDownLayoutId;
	}

	public static String formatLocation(LocationInfo info) {
		return info.getAddress().format(true, false, false, true, true);
	}

	public void replaceItem(int position, LocationInfo newInfo) {
		// With notification off, remove and insert do not each trigger a redraw. The final
		// notifyDataSetChanged refreshes once and, as in ArrayAdapter, switches notify-on-change
		// back on.
		setNotifyOnChange(false);

		LocationInfo oldInfo = getItem(position);
		// Taking the item at position and re-inserting at the same index puts newInfo where the
		// old item was; replacing position 0, for example, keeps the current-location slot at 0.
		remove(oldInfo);
		insert(newInfo, position);

		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list, and zero arguments leave it empty. Argument order matters because
	 * labels depend on positions 0 and 1.
	 */
	public void setItems(LocationInfo... infos) {
		setNotifyOnChange(false);

		clear();
		
		for (LocationInfo info : infos) {
			add(info);			
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Get context
		Context c = getContext();

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(dropDownLayoutId, parent, false);
		}

		LocationInfo info = getItem(position);
		if (info != null) {
			String display = null;

			// Labels depend only on position and type: positions beyond 1 get no text, and the
			// address itself never appears in the open list.
			if (position == 0) {
				if (info.getType() == 2) {
					display = c.getString(R.string.location_my_location_refreshing);					
				} else {
					display = c.getString(R.string.location_my_location);
				}
			} else if (position == 1) {
				display = c.getString(R.string.location_other_location);
			}

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			if (textView != null && display != null) {
				textView.setText(display);
			}
		}

		return view;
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
			String display = null;
			boolean showProgress = false;

			int type = info.getType();

			// Type 2: the current location is being refreshed
			if (type == 2) {
				showProgress = true;
				display = c.getString(R.string.location_my_location_refreshing);
			} else {
				// For any type other than 2, a present address is shown whatever the position.
				if (info.getAddress() != null) {
					display = formatLocation(info);
				} else {					
					// Without an address, position 0 gets the unknown-location text and position 1
					// the other-location label; later positions fall through to the blank check
					// below.
					if (position == 0) {
						//	Unknown address
						display = c.getString(R.string.location_unknown_location);
					} else if (position == 1) {
						display = c.getString(R.string.location_other_location);
					}
				}
			}

			// Falls back to the unknown-location text whenever StringUtils.isBlank(display) holds.
			if (org.apache.commons.lang3.StringUtils.isBlank(display)) {
				display = c.getString(R.string.location_unknown_location);
			}

			View progress = view.findViewById(android.R.id.progress);
			if (progress != null) {
				// The progress view is shown only for type 2 and hidden otherwise, so a recycled
				// row does not keep a stale indicator.
				progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
			}

			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			if (textView != null && display != null) {
				textView.setText(display);
			}
		}

		return view;
	}	
}
