/*
 * Each start command carries one number. It is parsed as a Greek number, wrapped in a CallLogBatch
 * and handed to a CallLogQueryTask, while runningLookups counts the tasks still out. The task
 * calls back onCallLogResult, which takes the first entry found, optionally toasts it, records it
 * as pending in CallerIdService and refreshes the notification. The service stops itself only when
 * the counter is back at zero, so overlapping calls keep it alive until the last lookup reports.
 * It is started, never bound.
 */
package eu.tordario.ote11888.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.CallLogBatch;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.tasks.CallLogQueryListener;
import eu.tordario.ote11888.tasks.CallLogQueryTask;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Toast;

import roboguice.RoboGuice;

/**
 * Identifies an incoming call's number through CallLogQueryTask, shows who calls in a toast and
 * keeps the call among the pending ones that the notification lists.
 */
public class CallerIdLookupService extends Service implements CallLogQueryListener {
    private static final String TAG = ClassNames.getSimpleTag(CallerIdLookupService.class);

    /**
     * Intent extra key, built from TAG, for the number to look up.
     */
    public static final String EXTRA_NUMBER = "EXTRA" + TAG + ".Number";

    private CallerIdService callerIdService;
    /**
     * Lookups started but not yet reported back through onCallLogResult.
     */
    private int runningLookups = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        callerIdService = RoboGuice.getInjector(getApplicationContext()).getInstance(CallerIdService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A number that fails to parse starts no task, so stopIfIdle ends the service unless other
        // lookups are still running.
        String number = intent.getStringExtra(EXTRA_NUMBER);
        try {
            CallLogBatch batch = new CallLogBatch(number, PhoneNumberUtil.getInstance().parse(number, "GR"), 0);
            // Counted before the task runs, so each decrement in onCallLogResult has a matching
            // increment.
            runningLookups++;
            new CallLogQueryTask(this).execute(new CallLogBatch[] { batch });
        } catch (NumberParseException ex) {
            Log.d(TAG, "Cannot identify number " + number, ex);
            stopIfIdle();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redo the lookup.
        return START_NOT_STICKY;
    }

    @Override
    public void onLookupStarted() {
    }

    @Override
    public void onCallLogResult(CallLogBatch result) {
        runningLookups--;
        // An empty result identifies nobody: no toast and no notification change, only the counter
        // update and the stop check.
        if (!result.getCallLogEntries().isEmpty()) {
            CallLogEntry call = result.getCallLogEntries().get(0);
            if (CallerIdSettings.supportsCallerIdToast(this)) {
                showToast(call);
            }
            callerIdService.addPendingCall(call);
            callerIdService.showNotification();
        }
        stopIfIdle();
    }

    private void showToast(CallLogEntry call) {
        SharedPreferences prefs = PreferenceManager.wrap(this, CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE);
        // The caller's title fills the format slot of the ticker string.
        String text = String.format(getString(R.string.caller_id_notification_ticker), call.getEntry().getTitle());
        // Duration and gravity come from the caller-id preferences, defaulting to a long toast at
        // top centre. Horizontal and vertical gravity are stored apart and ORed together.
        Toast toast = Toast.makeText(this, text,
                prefs.getInt(CallerIdSettings.CALLER_ID_TOAST_SUCCESS_DURATION_KEY, Toast.LENGTH_LONG));
        if (CallerIdSettings.supportsCallerIdGravity(this)) {
            toast.setGravity(prefs.getInt(CallerIdSettings.CALLER_ID_TOAST_HORIZONTAL_GRAVITY_KEY, Gravity.CENTER_HORIZONTAL)
                    | prefs.getInt(CallerIdSettings.CALLER_ID_TOAST_VERTICAL_GRAVITY_KEY, Gravity.TOP), 0, 0);
        }
        toast.show();
    }

    private void stopIfIdle() {
        // Reached after every finished or unparseable start, so the service ends only once all
        // lookups have reported.
        if (runningLookups == 0) {
            stopSelf();
        }
    }
}
