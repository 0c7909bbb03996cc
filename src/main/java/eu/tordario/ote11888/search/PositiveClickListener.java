package eu.tordario.ote11888.search;

import android.content.DialogInterface;

/**
 * OnClickListener on Positive Button of dialog. Has reference to outer {@link LocationDialog LocationDialog}
 * instance.
 * 
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	final LocationDialog dialog;

	PositiveClickListener(LocationDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * DialogShowListener later replaces this button's click handling with
	 * SearchButtonClickListener.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.doSearch();
	}
}
