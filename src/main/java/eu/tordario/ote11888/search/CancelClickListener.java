package eu.tordario.ote11888.search;

import android.content.DialogInterface;

/**
 * OnClickListener on Negative Button of dialog. Has reference to outer {@link LocationDialog LocationDialog}
 * instance.
 * 
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final LocationDialog dialog;

	CancelClickListener(LocationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.getDialog().cancel();
	}
}
