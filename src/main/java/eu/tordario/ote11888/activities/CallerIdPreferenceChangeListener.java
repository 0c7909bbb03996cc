/*
 * Reacts to a new caller-ID choice. It shows the chosen entry as the summary and enables the
 * notifications checkbox only for entries after the first. It also logs the choice with a 1-based
 * label, so index 2 is sent as "3".
 */
package eu.tordario.ote11888.activities;

import org.holoeverywhere.preference.Preference;

class CallerIdPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    final SettingsFragment fragment;

    CallerIdPreferenceChangeListener(SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        final int selection = fragment.callerIdPreference.findIndexOfValue((String) newValue);
        fragment.callerIdPreference.setSummary(fragment.callerIdPreference.getEntries()[selection]);
        if (fragment.callerIdNotificationsPreference != null)
        {
            fragment.callerIdNotificationsPreference.setEnabled(selection > 0);
        }
        fragment.analyticsService.trackEvent("Settings", "CallerId", String.valueOf(selection + 1), 0);
        // Returning true accepts the change, so the preference persists newValue.
        return true;
    }
}
