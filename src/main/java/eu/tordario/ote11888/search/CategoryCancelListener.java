package eu.tordario.ote11888.search;

import android.content.DialogInterface;

/**
 * OnClickListener on Negative Button of dialog. Has reference to outer {@link CategoryDialog CategoryDialog}
 * instance.
 * 
 */
class CategoryCancelListener implements DialogInterface.OnClickListener {
	final CategoryDialog dialog;

	CategoryCancelListener(CategoryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.getDialog().cancel();
	}
}
