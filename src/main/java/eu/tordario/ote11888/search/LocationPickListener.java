/*
 * Implemented by a host activity to hear location picks and cancels from LocationDialog.
 */
package eu.tordario.ote11888.search;

import android.view.View;
import android.widget.AdapterView;

public interface LocationPickListener {

	void onLocationSelected(AdapterView<?> parent, View view, int pos, long id);

	void onSelectionCancelled(AdapterView<?> parent);
}
