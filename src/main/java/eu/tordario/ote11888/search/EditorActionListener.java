/*
 * Lets the keyboard's search action run LocationDialog's complete search. It returns true only for
 * IME_ACTION_SEARCH, so other editor actions keep their default handling.
 */
package eu.tordario.ote11888.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class EditorActionListener implements OnEditorActionListener {
	final LocationDialog dialog;

	EditorActionListener(LocationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			dialog.doSearch();
			result = true;
		}
		return result;
	}
}
