/*
 * Clears saved search history when the clear-history yes/no preference reports true. Five
 * recent-search lists in the shared preferences file are overwritten with empty JSON arrays, then
 * the caller-ID service drops its pending calls and its history. Any other value leaves everything
 * untouched.
 */
package eu.tordario.ote11888.activities;

import android.content.Context;

import org.holoeverywhere.preference.Preference;
import org.json.JSONArray;

import eu.tordario.ote11888.app.CallerIdSettings;

class ClearHistoryPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    final SettingsFragment fragment;

    ClearHistoryPreferenceChangeListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if (newValue instanceof Boolean && newValue != null && (Boolean) newValue)
        {
            // All five keys go through one editor and a single commit, so the lists are emptied
            // together rather than in separate writes.
            fragment.getSupportActivity() //
                    .getSharedPreferences(CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE) //
                    .edit() //
                    .putJSONArray(CallerIdSettings.LOCATION_RECENT_KEY, new JSONArray()) //
                    .putJSONArray(CallerIdSettings.YP_RECENT_KEY, new JSONArray()) //
                    .putJSONArray(CallerIdSettings.WP_RECENT_KEY, new JSONArray()) //
                    .putJSONArray(CallerIdSettings.YP_CATEGORY_RECENT_KEY, new JSONArray()) //
                    .putJSONArray(CallerIdSettings.QUICK_SEARCH_RECENT_KEY, new JSONArray()) //
                    .commit();

            fragment.callerIdService.clearPendingCalls();
            fragment.callerIdService.clearHistory();

        }

        // Returns true in both branches, so the preference accepts every new value.
        return true;
    }
}
