/*
 * Adapts CallLogFilter values for a spinner-style control by mapping each of the three handled
 * constants to a string resource. The closed view and the drop-down list use separate layouts and
 * separate string sets, so the selected filter can be worded differently from its entry in the
 * open list. Any other constant makes both view methods throw EnumConstantNotPresentException.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.CallLogFilter;
import eu.tordario.ote11888.net.AppUtils;

import java.util.List;

public class CallLogFilterAdapter extends ArrayAdapter<CallLogFilter> {

	/**
	 * Layouts for the closed view and for drop-down rows; each is inflated only when no
	 * convertView is supplied.
	 */
	private final int viewLayoutId;
	private final int dropDownLayoutId;

	public CallLogFilterAdapter(Context context, int layoutId,
	    int dropDownLayoutId, int textViewId, List<CallLogFilter> objects) {
		// The superclass receives layoutId and textViewId, but both overridden view methods
		// inflate their own layouts and write to android.R.id.text1 instead of textViewId.
		super(context, layoutId, textViewId, objects);

		this.viewLayoutId = layoutId;
		this.dropDownLayoutId = dropDownLayoutId;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(this.dropDownLayoutId, parent, false);
		}

		CallLogFilter entry = getItem(position);
		if (entry != null) {
			int stringId;

			// In the open list, EVERYTHING, IDENTIFIED and NON_IDENTIFIED map to the
			// dropdown-specific string resources.
			switch (entry) {
				case EVERYTHING:
					stringId = R.string.call_log_filter_dropdown_everything;
					break;

				case IDENTIFIED:
					stringId = R.string.call_log_filter_dropdown_identified;
					break;

				case NON_IDENTIFIED:
					stringId = R.string.call_log_filter_dropdown_non_identified;
					break;

				default:
					// Throws for a constant this switch does not handle, instead of leaving the
					// row with unset text.
					throw new EnumConstantNotPresentException(CallLogFilter.class, entry.toString());
			}

			// The text goes to android.R.id.text1, so the drop-down layout must contain a TextView
			// with that id.
			AppUtils.setText(
				context.getString(stringId),
				(TextView)view.findViewById(android.R.id.text1)
			);
		}

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(this.viewLayoutId, parent, false);
		}

		CallLogFilter entry = getItem(position);
		if (entry != null) {
			int stringId;

			// Same three-way mapping as the drop-down, but using the non-dropdown resources for
			// the selected item.
			switch (entry) {
				case EVERYTHING:
					stringId = R.string.call_log_filter_everything;
					break;

				case IDENTIFIED:
					stringId = R.string.call_log_filter_identified;
					break;

				case NON_IDENTIFIED:
					stringId = R.string.call_log_filter_non_identified;
					break;

				default:
					throw new EnumConstantNotPresentException(CallLogFilter.class, entry.toString());
			}

			AppUtils.setText(
				context.getString(stringId),
				(TextView)view.findViewById(android.R.id.text1)
			);
		}

		return view;
	}
}
