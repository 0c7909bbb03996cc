package eu.tordario.ote11888.activities;

import android.view.View;

class FreeTextSearchSecondClickListener implements View.OnClickListener
{
    final QuickSearchFreeTextActivity activity;

    FreeTextSearchSecondClickListener(QuickSearchFreeTextActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openYPItemList();
    }
}
