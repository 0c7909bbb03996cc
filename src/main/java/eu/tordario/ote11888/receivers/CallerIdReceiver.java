/*
 * Handles two broadcasts. The clear-notifications action, matched against a string resource, tells
 * the shared CallerIdService to drop its pending calls. A phone-state change to RINGING, with
 * caller id turned on in CallerIdSettings, starts CallerIdLookupService with the incoming number.
 */
package eu.tordario.ote11888.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.services.CallerIdLookupService;
import eu.tordario.ote11888.services.CallerIdService;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

/**
 * Starts the caller-id lookup when the phone rings and caller id is on, and empties the pending
 * calls when their notification is dismissed.
 */
public class CallerIdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getString(R.string.action_CLEAR_NOTIFICATIONS).equals(intent.getAction())) {
            // The CallerIdService instance comes from the application-level RoboGuice injector,
            // since a receiver isn't injected.
            RoboGuice.getInjector(context.getApplicationContext()).getInstance(CallerIdService.class).clearPendingCalls();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                && CallerIdSettings.isCallerIdEnabled(context)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // An absent or empty incoming number starts no lookup.
            if (StringUtils.isNotEmpty(number)) {
                Intent lookup = new Intent(context, CallerIdLookupService.class);
                lookup.putExtra(CallerIdLookupService.EXTRA_NUMBER, number);
                context.startService(lookup);
            }
        }
    }
}
