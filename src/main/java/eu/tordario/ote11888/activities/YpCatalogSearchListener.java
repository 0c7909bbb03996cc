/*
 * Forwards the keyboard's search action to the activity's query submission and reports it handled;
 * any other action returns false, leaving it to the text view's default handling.
 */
package eu.tordario.ote11888.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class YpCatalogSearchListener implements TextView.OnEditorActionListener {

  final YPCatalogActivity activity;

  YpCatalogSearchListener(final YPCatalogActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
    final boolean handled;
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      activity.onQuerySubmitted();
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }
};
