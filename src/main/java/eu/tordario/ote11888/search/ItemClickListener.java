/*
 * Passes a tap on a location row to LocationDialog.onLocationSelected, which adds it to recent
 * locations, informs the host activity and dismisses the dialog.
 */
package eu.tordario.ote11888.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import org.holoeverywhere.widget.ListView;

/**
 * Forwards list item clicks to the outer {@link LocationDialog LocationDialog} instance.
 */
class ItemClickListener implements OnItemClickListener {
	final LocationDialog dialog;

	ItemClickListener(LocationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.onLocationSelected((ListView) parent, view, position, id);
	}
}
