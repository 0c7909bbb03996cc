/*
 * Settings screen built from the preferences XML. onViewCreated looks up the caller-ID,
 * notifications and clear-history preferences and adapts them to whether the device has telephony.
 * It also points the about entries at URLs from the external config and creates the backup
 * manager. onResume attaches the change listeners and re-derives whether notifications are
 * enabled, while onPause detaches them, so the listeners run only while the screen is resumed. Any
 * shared-preference change made during that time asks the backup manager to back up again.
 */
package eu.tordario.ote11888.activities;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import javax.inject.Inject;
import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BasePreferenceFragment;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.ExternalConfig;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.services.AnalyticsTracker;
import eu.tordario.ote11888.services.CallerIdService;
import eu.tordario.ote11888.services.QuickSearchService;
import eu.tordario.ote11888.widget.YesNoPreference;

import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.ListPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.SharedPreferences;

public class SettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = ClassNames.getSimpleTag(SettingsFragment.class);

    /**
     * Read by CallerIdPreferenceChangeListener to log caller-ID choices.
     */
    @Inject AnalyticsTracker analyticsService;
    @Inject private AppConfig appInfo;

    private BackupManager backupManager;
    /**
     * Package-visible so the change listeners in this package can read it; findPreference leaves
     * it null if the key is absent from the XML.
     */
    ListPreference callerIdPreference;
    CheckBoxPreference callerIdNotificationsPreference;
    /**
     * Used by ClearHistoryPreferenceChangeListener to clear pending calls and history.
     */
    @Inject CallerIdService callerIdService;
    @Inject private QuickSearchService quickSearchService;
    private YesNoPreference clearHistoryPreference;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loads the preference tree first; every findPreference lookup in onViewCreated depends on
        // it.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onPause()
    {
        // Listeners removed here are added back in onResume, so none stay attached while the
        // screen is paused.
        super.onPause();

        // Unregister ourself as preferences changes listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Stop listening for preference changes
        if (callerIdPreference != null)
        {
            callerIdPreference.setOnPreferenceChangeListener(null);
        }

        if (clearHistoryPreference != null)
        {
            clearHistoryPreference.setOnPreferenceChangeListener(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Find the preference to listen for changes
        if (callerIdPreference != null)
        {
            callerIdPreference.setOnPreferenceChangeListener(new CallerIdPreferenceChangeListener(this));
        }

        if (callerIdNotificationsPreference != null)
        {
            // Applies the same rule as CallerIdPreferenceChangeListener: notifications are usable
            // only if caller ID is enabled and its stored value comes after the first entry. An
            // index of 0, or -1 for a value not in the list, disables them.
            boolean enabled = callerIdPreference != null && callerIdPreference.isEnabled() && (callerIdPreference.findIndexOfValue(callerIdPreference.getValue()) > 0);
            callerIdNotificationsPreference.setEnabled(enabled);
        }

        if (clearHistoryPreference != null)
        {
            clearHistoryPreference.setOnPreferenceChangeListener(new ClearHistoryPreferenceChangeListener(this));
        }
    }

    /**
     * Registered in onResume, after onViewCreated has created backupManager, so the field is set
     * whenever this runs.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Notify the backup manager that data has changed
        backupManager.dataChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getActivity();
        backupManager = new BackupManager(context.getApplicationContext());

        boolean telephony = AppUtils.hasTelephony(context);
        callerIdPreference = (ListPreference) findPreference(getString(R.string.preference_GENERAL_CALLER_ID_key));
        if (callerIdPreference != null)
        {
            callerIdPreference.setEnabled(telephony);
            // With telephony the summary shows the stored entry; without telephony the preference
            // is disabled and the summary is fixed to the first entry, whatever is stored.
            final CharSequence summary = telephony ? callerIdPreference.getEntry() : callerIdPreference.getEntries()[0];
            callerIdPreference.setSummary(summary);
        }

        callerIdNotificationsPreference = (CheckBoxPreference) findPreference(getString(R.string.preference_GENERAL_CALLER_ID_NOTIFICATIONS_key));
        if (!telephony)
        {
            // Without telephony the notifications checkbox is forced off; onResume then also
            // disables it, because caller ID itself is disabled.
            callerIdNotificationsPreference.setChecked(false);
        }

        // Only looked up here; its listener is attached in onResume.
        clearHistoryPreference = (YesNoPreference) findPreference(getString(R.string.preference_GENERAL_CLEAR_HISTORY_key));

        // The three about links take their URLs from this config, and each link is set only if its
        // preference exists.
        final ExternalConfig config = appInfo.getExternalConfig();

        final Preference termsPreference = findPreference(getString(R.string.preference_ABOUT_TERMS_key));
        if (termsPreference != null)
        {
            termsPreference.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTermsUrl())));
        }

        final Preference privacyPreference = findPreference(getString(R.string.preference_ABOUT_PRIVACY_key));
        if (privacyPreference != null)
        {
            privacyPreference.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getPrivacyUrl())));
        }

        final Preference licensesPreference = findPreference(getString(R.string.preference_ABOUT_LICENSES_key));
        if (licensesPreference != null)
        {
            licensesPreference.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getOpenSourceLicensesUrl())));
        }

        final Preference versionPreference = findPreference(getString(R.string.preference_ABOUT_VERSION_key));
        if (versionPreference != null)
        {
            // Shows the app version as the summary of the version entry.
            versionPreference.setSummary(appInfo.getVersionName());
        }
    }
}
