/*
 * Forwards every click, whatever the view, to the QuickSearchFreeTextActivity it was built with by
 * calling openYPItemList.
 */
package eu.tordario.ote11888.activities;

import android.view.View;

class YPMoreClickListener implements View.OnClickListener
{
    final QuickSearchFreeTextActivity activity;

    YPMoreClickListener(QuickSearchFreeTextActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openYPItemList();
    }
}
