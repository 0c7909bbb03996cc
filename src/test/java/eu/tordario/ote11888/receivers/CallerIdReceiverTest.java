/*
 * Drives the caller-id flow under Robolectric. A phone-state broadcast reaches the receiver, which
 * may start CallerIdLookupService. The test then runs that service by hand until it stops itself
 * and checks the toast, the shared history, the notification and the pending-call list kept in the
 * CallerIdSettings preferences. Preference values written before each ring decide whether a lookup
 * starts at all. The pending list is cleared either by opening the call log from the notification
 * or by dismissing the notification.
 */
package eu.tordario.ote11888.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.TestSupport;
import eu.tordario.ote11888.activities.CallerIdActivity;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.services.CallerIdLookupService;
import eu.tordario.ote11888.services.CallerIdService;

import org.holoeverywhere.preference.PreferenceManager;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class CallerIdReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        // Every test rings numbers whose identification is asserted, so the backend is started
        // before each one.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes one value under the key string resource: Booleans are stored as booleans and anything
     * else is cast to String, so another type throws ClassCastException. commit writes
     * synchronously, so the next ring already sees the value.
     */
    private void setting(int key, Object value) {
        org.holoeverywhere.preference.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(app.getString(key), (Boolean) value);
        } else {
            editor.putString(app.getString(key), (String) value);
        }
        editor.commit();
    }

    /** The phone rings in the given state; runs the lookup service if the receiver started it. */
    private boolean ring(String state, String number) {
        // The toast count is taken before the broadcast, so the result reflects only toasts shown
        // for this ring.
        int toasts = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        TestSupport.settle();
        // Robolectric only records startService calls, so the service has to be built and started
        // here; no recorded intent means the receiver chose not to look the number up.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return false;
        }
        // create followed by startCommand with flags 0 and start id 1 imitates a single delivery
        // of the intent; get returns the service instance.
        CallerIdLookupService service = Robolectric.buildService(CallerIdLookupService.class, started).create().startCommand(0, 1).get();
        // The service stops itself when it is done, and waiting for that is what makes the toast,
        // history and notification checks after a ring reliable.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // False covers two cases: no service was started, or the lookup showed no toast, as with
        // an unknown number.
        return ShadowToast.shownToastCount() > toasts;
    }

    /**
     * Counts the calls waiting in the notification, stored as a JSON array in the CallerIdSettings
     * file; the empty-array default makes a missing key count as zero.
     */
    private int pendingCalls() {
        return PreferenceManager.wrap(app, CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE)
                .getJSONArray(CallerIdSettings.CALLER_ID_ACTIVE_NOTIFICATIONS_KEY, new JSONArray()).length();
    }

    private Notification notification() {
        // The caller-id notification is posted under id 257; null means none is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(257);
    }

    @Test
    public void aRingingKnownNumberIsIdentifiedAndRemembered() throws Exception {
        // The value "1" enables lookups without the Wi-Fi condition that "2" adds in the next
        // test.
        setting(R.string.preference_GENERAL_CALLER_ID_key, "1");
        // Toast placement and duration are stored as ints in the CallerIdSettings file, not in the
        // default preferences, and the assertions below check that both are applied.
        PreferenceManager.wrap(app, CallerIdSettings.SHARED_KEY, Context.MODE_PRIVATE).edit()
                .putInt(CallerIdSettings.CALLER_ID_TOAST_VERTICAL_GRAVITY_KEY, Gravity.BOTTOM)
                .putInt(CallerIdSettings.CALLER_ID_TOAST_SUCCESS_DURATION_KEY, Toast.LENGTH_SHORT).commit();

        assertTrue(ring(TelephonyManager.EXTRA_STATE_RINGING, "2103611001"));
        assertEquals("Κλήση από: Παπαδόπουλος Γιώργος", TestSupport.latestToast());
        // The stored vertical gravity is combined with horizontal centring.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("2103611001", RoboGuice.getInjector(app).getInstance(CallerIdService.class).getHistory().get(0).getNumber());
        assertEquals("Παπαδόπουλος Γιώργος", shadowOf(notification()).getContentText());

        // A second identified call joins the pending list, and the notification then names the
        // latest caller plus a count of the others: 2 pending gives "and 1 more".
        ring(TelephonyManager.EXTRA_STATE_RINGING, "2103221000");
        assertEquals(2, pendingCalls());
        assertEquals("Φαρμακείο Αλεξίου και 1 ακόμη", shadowOf(notification()).getContentText());

        // Tapping the notification opens the call log, which clears the pending calls.
        notification().contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started activity, so it is created here; its creation is
        // what empties the pending list.
        Robolectric.buildActivity(CallerIdActivity.class, opened).create();
        assertEquals(0, pendingCalls());

        // Dismissing it reaches the receiver, which clears them too.
        ring(TelephonyManager.EXTRA_STATE_RINGING, "2107212345");
        assertEquals(1, pendingCalls());
        notification().deleteIntent.send();
        // The delete intent is a broadcast, so it has to be delivered before the list is counted.
        TestSupport.settle();
        assertEquals(0, pendingCalls());
    }

    @Test
    public void nothingHappensWhenCallerIdIsOffOrTheCallIsNotIdentified() {
        // With "0" the receiver starts no service at all, so no toast appears and nothing is
        // recorded.
        setting(R.string.preference_GENERAL_CALLER_ID_key, "0");
        assertFalse(ring(TelephonyManager.EXTRA_STATE_RINGING, "2103611001"));
        assertNull(shadowOf(app).getNextStartedService());

        // Wi-Fi only: not on the phone's network, then on Wi-Fi.
        setting(R.string.preference_GENERAL_CALLER_ID_key, "2");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile, so the Wi-Fi-only setting blocks the lookup.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(ring(TelephonyManager.EXTRA_STATE_RINGING, "2103611001"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Even on Wi-Fi, the off-hook state starts no lookup.
        assertFalse(ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "2103611001"));
        assertNull(shadowOf(app).getNextStartedService());

        // An unknown number shows and keeps nothing; with notifications off no notification shows.
        assertFalse(ring(TelephonyManager.EXTRA_STATE_RINGING, "2109999999"));
        assertEquals(0, pendingCalls());
        // With notifications turned off, the toast still shows, but no notification is posted and
        // no pending call is kept.
        setting(R.string.preference_GENERAL_CALLER_ID_NOTIFICATIONS_key, false);
        assertTrue(ring(TelephonyManager.EXTRA_STATE_RINGING, "2103611001"));
        assertNull(notification());
        assertEquals(0, pendingCalls());
    }
}
