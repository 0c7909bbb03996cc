/*
 * Implemented by a host activity to hear category picks and cancels from CategoryDialog.
 */
package eu.tordario.ote11888.search;

import android.view.View;
import android.widget.AdapterView;

public interface CategoryPickListener {

	void onCategorySelected(AdapterView<?> parent, View view, int pos, long id);

	void onCategorySelectionCancelled(AdapterView<?> parent);
}
