/*
 * Binds call log entries to list rows. Each row shows the entry's parsed number in international
 * format and a relative time for the call. The number becomes the title when no EntryBase is
 * attached, or the subtitle under that entry's title otherwise. Rows are reused when the list
 * hands back a convertView, so the fields are set on each bind rather than only when the row is
 * inflated.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.net.AppUtils;

import java.util.Date;
import java.util.List;

public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {

	/**
	 * Layout inflated for new rows; it is the same id that is passed to the superclass.
	 */
	private final int layoutId;

	public CallLogAdapter(Context context, int resource,
	    List<CallLogEntry> objects) {
		super(context, resource, objects);
		this.layoutId = resource;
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

		CallLogEntry entry = getItem(position);
		if (entry != null) {
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			if (iconView != null) {
				// Whenever an entry is bound, the icon is hidden, including on recycled rows.
				iconView.setVisibility(View.GONE);
			}

			String number = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().format(entry.getParsedNumber(),
			    com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

			EntryBase identifiedEntry = entry.getEntry();
			if (identifiedEntry != null) {
				AppUtils.setText(identifiedEntry.getTitle(), (TextView) view.findViewById(R.id.title));
				AppUtils.setText(number, (TextView) view.findViewById(R.id.subtitle));
			} else {
				AppUtils.setText(number, (TextView) view.findViewById(R.id.title));
				// Passes null rather than skipping the call, so a recycled row's subtitle view
				// still goes through AppUtils.setText in the unidentified case.
				AppUtils.setText(null, (TextView) view.findViewById(R.id.subtitle));
			}

			// The span runs from the entry date to now, with one-second granularity. For example,
			// a call 90 seconds ago renders as about one minute ago. The spacer view goes to
			// AppUtils.setText together with the date view.
			AppUtils
			    .setText(
			        DateUtils.getRelativeTimeSpanString(entry.getDate(), new Date().getTime(),
			            DateUtils.SECOND_IN_MILLIS),
			        (TextView) view.findViewById(R.id.date),
			        (TextView) view.findViewById(R.id.spacer));
		}

		return view;
	}

}
