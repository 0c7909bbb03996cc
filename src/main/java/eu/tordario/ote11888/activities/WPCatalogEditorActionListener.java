/*
 * Submits the catalog search when the keyboard's search action fires, by calling the activity's
 * onQuerySubmitted.
 */
package eu.tordario.ote11888.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class WPCatalogEditorActionListener implements TextView.OnEditorActionListener
{
    final WPCatalogActivity activity;

    WPCatalogEditorActionListener(WPCatalogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean processed = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            activity.onQuerySubmitted();
            processed = true;
        }
        // True only for IME_ACTION_SEARCH; other actions, including a hardware Enter key, are left
        // to default handling.
        return processed;
    }
}
