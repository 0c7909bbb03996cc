/*
 * Set on the shown dialog's positive button by DialogShowListener, and runs the location dialog's
 * doSearch on each press.
 */
package eu.tordario.ote11888.search;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
	final DialogShowListener showListener;

	SearchButtonClickListener(DialogShowListener showListener) {
		this.showListener = showListener;
	}

	@Override
	public void onClick(View v) {
		showListener.dialog.doSearch();
	}
}
