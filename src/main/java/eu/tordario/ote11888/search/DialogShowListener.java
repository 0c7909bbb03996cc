/*
 * After the location dialog is shown, stores its positive button in the dialog's positiveButton
 * field, starts it disabled, and swaps its click handler for SearchButtonClickListener.
 */
package eu.tordario.ote11888.search;

import android.content.DialogInterface;

import org.holoeverywhere.app.AlertDialog;

class DialogShowListener implements DialogInterface.OnShowListener {
	final LocationDialog dialog;

	DialogShowListener(LocationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface shownDialog) {
		dialog.positiveButton = ((AlertDialog) shownDialog).getButton(DialogInterface.BUTTON_POSITIVE);
		if (dialog.positiveButton != null) {
			dialog.positiveButton.setEnabled(false);
			// Replacing the button's own listener means a press runs doSearch without the dialog's
			// built-in dismiss.
			dialog.positiveButton.setOnClickListener(new SearchButtonClickListener(this));
		}
	}
}
