package eu.tordario.ote11888.activities;

import android.view.View;

class FreeTextSearchClickListener implements View.OnClickListener
{
    final QuickSearchFreeTextActivity activity;

    FreeTextSearchClickListener(QuickSearchFreeTextActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openWPItemList();
    }
}
