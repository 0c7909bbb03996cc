/*
 * Forwards every click, whatever the view, to the QuickSearchFreeTextActivity it was built with by
 * calling openWPItemList.
 */
package eu.tordario.ote11888.activities;

import android.view.View;

class WPMoreClickListener implements View.OnClickListener
{
    final QuickSearchFreeTextActivity activity;

    WPMoreClickListener(QuickSearchFreeTextActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openWPItemList();
    }
}
