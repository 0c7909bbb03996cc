/*
 * Sends phone numbers to the caller-id back-end and keeps two persisted lists of CallLogEntry in
 * shared preferences: calls waiting to be notified and recently identified numbers. fetchCallerIds
 * posts the numbers through ApiRequestClient, gives each returned result to a copy of the matching
 * entry, and adds identified entries to the history list. addPendingCall fills the notification
 * list that showNotification reads and clearPendingCalls empties. Both lists are updated by
 * reading the whole stored list, changing it in memory and writing it all back.
 */
package eu.tordario.ote11888.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import javax.inject.Inject;
import eu.tordario.ote11888.R;
import eu.tordario.ote11888.activities.CallerIdActivity;
import eu.tordario.ote11888.app.CallerIdSettings;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.CompositeEntry;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.JsonResponse;
import eu.tordario.ote11888.receivers.CallerIdReceiver;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for calling the CallerId back-end
 * @see eu.tordario.ote11888.model.CallLogEntry
 */
public class CallerIdService {
    private static final String TAG = ClassNames.getSimpleTag(CallerIdService.class);

    @Inject
    private AppConfig serverConfig;

    @Inject
    private ApiRequestClient apiClient;

    private final Context context;

    @Inject
    public CallerIdService(Context context) {
        // The application context is kept, so the service holds no reference to a short-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Adds new entry without duplicates in specified queue
     * @param entry new entry
     * @param key persistent storage queue key
     * @param maxSize maximum number of entries
     */
    private void addRecentEntry(CallLogEntry entry, String key, int maxSize) {
        // loadList drops entries that cannot be deserialized or parsed, so a bad entry vanishes
        // from storage on this save.
        List<CallLogEntry> existing = loadList(key);
        List<CallLogEntry> updated;

        updated = new ArrayList<CallLogEntry>();
        // The new entry goes in first, so index 0 is always the newest and the list never ends up
        // empty. For example, with maxSize 3 and stored [A, B, C], adding B2 with the same number
        // as B gives [B2, A, C].
        updated.add(entry);

        for (CallLogEntry e : existing) {
            // The limit counts the new entry, so at most maxSize entries are stored when maxSize
            // is at least 1.
            if (updated.size() >= maxSize)
                break;
            // Duplicates are detected by the parsed number, so the new entry must already carry
            // one. An older entry with the same number is dropped in favour of the new one.
            if (!entry.getParsedNumber().equals(e.getParsedNumber()))
                updated.add(e);
        }

        saveList(key, updated);
    }

    /**
     * Clears a queue
     * @param key queue key
     */
    private void clearList(String key) {
        // An empty array is written rather than the key being removed, so loadList reads back an
        // empty list.
        saveList(key, new ArrayList<CallLogEntry>());
    }

    /**
     * Writes a call queue into persistent storage
     * @param key queue key
     * @param items new items
     */
    private void saveList(String key, List<CallLogEntry> items) {
        JSONArray serialized = new JSONArray();

        for (CallLogEntry entry: items) {
            try {
                // An entry whose toJson throws is logged and left out, so the stored array can be
                // shorter than items.
                serialized.put(entry.toJson());
            } catch (JSONException ex) {
                Log.e(TAG, "Cannot serialize item", ex);
            }
        }

        SharedPreferences.Editor editor = getPrefs().edit();
        // The array replaces whatever was stored under this key.
        editor.putJSONArray(key, serialized);
        editor.commit();
    }

    /**
     * Reads a call queue from persistent storage
     * @param key queue key
     */
    private List<CallLogEntry> loadList(String key) {
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        // A missing key yields the empty default, so a list that was never written reads as empty.
        JSONArray serialized = getPrefs().getJSONArray(key, new JSONArray());
        List<CallLogEntry> items = new ArrayList<CallLogEntry>();

        for (int i = 0; i < serialized.length(); i++ ) {
            try {
                CallLogEntry entry = CallLogEntry.fromJson(serialized.getJSONObject(i));
                // Numbers are parsed with "GR" as the default region, so numbers without a country
                // prefix are read as Greek. An entry that fails to parse is logged and skipped.
                entry.setParsedNumber(phoneUtil.parse(entry.getNumber(), "GR"));
                items.add(entry);
            } catch (JSONException ex) {
                Log.e(TAG, "Cannot deserialize item", ex);
            } catch (com.google.i18n.phonenumbers.NumberParseException ex) {
                Log.e(TAG, "Cannot deserialize phone number", ex);
            }
        }

        return items;
    }

    /**
     * Rerieves the settings persistence
     */
    private SharedPreferences getPrefs() {
        // Both lists live in the one preference file named by SHARED_KEY and are told apart by
        // their keys.
        return PreferenceManager.wrap(context, CallerIdSettings.SHARED_KEY , Context.MODE_PRIVATE);
    }

    /**
     * Submits numbers to the API and returns results
     * @param received call entries without results
     * @return call entries with results
     * @throws java.io.IOException
     * @throws org.json.JSONException
     */
    public List<CallLogEntry> fetchCallerIds(List<CallLogEntry> received) throws IOException, JSONException {
        List<CallLogEntry> processed = new ArrayList<CallLogEntry>();

        // Returns an empty list without making a network call when no entries are given.
        if (received.size() == 0)
            return processed;

        URL callerIdUrl = new URL(serverConfig.getCallerIdConfig().getUrl());

        Map<String, String> parameters = new HashMap<String, String>();
        List<String> numbers = new ArrayList<String>();
        for (CallLogEntry entry : received)
            numbers.add(entry.getNumber());
        // Numbers are sent as one comma-separated value, for example "2101234567,2107654321".
        parameters.put("numbers", StringUtils.join(numbers, ","));

        // The analytics detail is "query" for a single number and "batchQuery" for several.
        JsonResponse response = apiClient.executeRequest(callerIdUrl, parameters, "CallerId", received.size() == 1 ? "query" : "batchQuery");

        // On an unsuccessful response the empty list is returned and the history is left
        // unchanged.
        if (response.isSuccess()) {
            JSONArray results = response.getArray();
            // Result i is paired with received entry i, so the back-end must return one array per
            // submitted number, in the same order.
            for (int i = 0; i < results.length(); i++) {
                CompositeEntry composite = new CompositeEntry();
                JSONArray items = results.getJSONArray(i);
                boolean isEmpty = true;
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // An item without a type counts as "wp". Items of any other type are ignored
                    // and do not count as identification data.
                    String type = item.optString("type", "wp");
                    if (type.equals("wp")) {
                        composite.getWpEntries().add(WPEntry.fromJson(item));
                        isEmpty = false;
                    } else if (type.equals("yp")) {
                        composite.getYpEntries().add(YPEntry.fromJson(item));
                        isEmpty = false;
                    }
                }
                // The result is set on the entry returned by copy(), not on the received one.
                CallLogEntry entry = received.get(i).copy();
                // An entry with no usable items gets a null result instead of an empty composite.
                entry.setEntry(isEmpty ? null : composite);
                processed.add(entry);
                // add only numbers with identification data as recently identified
                if (!isEmpty)
                    addHistoryCall(entry);
            }
        }

        return processed;
    }

    /**
     * Displays a list of call identification results
     */
    public void showNotification() {
        // Reads the pending list, newest first, as filled by addPendingCall.
        List<CallLogEntry> activeNotifications = loadList(CallerIdSettings.CALLER_ID_ACTIVE_NOTIFICATIONS_KEY);
        int activeCount = activeNotifications.size();

        if (activeCount == 0)
            return;

        // With notifications turned off, the pending list is cleared so old calls do not pile up
        // for a later notification.
        if (!CallerIdSettings.isCallerIdNotificationEnabled(context)) {
            clearPendingCalls();
            return;
        }

        Context context = this.context;
        // Index 0 is the most recently added call, because addRecentEntry puts new entries first.
        // Every queued entry must carry a result, since getTitle is called on it.
        CallLogEntry newestCall = activeNotifications.get(0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent callerIdIntent = new Intent(context, CallerIdActivity.class);
        // A time-based action makes each intent distinct, so the PendingIntent is not matched to
        // one made for an earlier notification.
        callerIdIntent.setAction(Long.toString(System.currentTimeMillis()));
        callerIdIntent.putExtra(CallerIdActivity.clearNotificationsExtra, true);
        // The parent stack makes Back from CallerIdActivity lead to its declared parent rather
        // than out of the app.
        PendingIntent clickIntent = TaskStackBuilder.create(context)
                .addParentStack(CallerIdActivity.class)
                .addNextIntent(callerIdIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent notificationIntent = new Intent(context, CallerIdReceiver.class);
        notificationIntent.setAction(context.getString(R.string.action_CLEAR_NOTIFICATIONS));
        // When the user dismisses the notification, CallerIdReceiver gets the clear-notifications
        // action.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String caller = newestCall.getEntry().getTitle();
        String title = context.getString(R.string.caller_id_notification_title);
        String ticker = String.format(context.getString(R.string.caller_id_notification_ticker), caller);
        // With three pending calls, the text names the newest caller and the count 2 for the
        // others. A single call shows only the caller's title.
        String message = activeCount > 1 ? String.format(context.getString(
                R.string.caller_id_notification_text_multiple, caller, activeCount - 1)) : caller;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(ticker)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_stat_11888)
                .setContentText(message)
                .setWhen(newestCall.getDate())
                .setSubText(newestCall.getNumber())
                .setAutoCancel(true)
                .setContentIntent(clickIntent)
                .setDeleteIntent(deleteIntent)
                ;

        if (activeCount > 1) {
            builder.setNumber(activeCount);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Up to the three newest calls are shown, each as two lines: title, then number. With
            // five pending calls, three are listed and the summary reports 2 more.
            for (int i = 0; i < Math.min(activeCount, 3); i++) {
                CallLogEntry item = activeNotifications.get(i);
                inboxStyle.addLine(item.getEntry().getTitle());
                inboxStyle.addLine(item.getNumber());
            }

            if (activeCount > 3) {
                inboxStyle.setSummaryText(String.format(context.getString(R.string.caller_id_notification_summary_text), activeCount - 3));
            } else {
                // With three or fewer calls, every call is listed, so the summary is left empty.
                inboxStyle.setSummaryText("");
            }

            builder.setStyle(inboxStyle);
        }

        Notification notification = builder.build();
        // The fixed id makes each notification replace the previous one, so only one caller-id
        // notification is shown at a time.
        notificationManager.notify(257, notification);
    }

    /**
     * Adds an entry in notifications list
     */
    public void addPendingCall(CallLogEntry entry) {
        // The pending list is capped by the configured maximum number of notification numbers.
        addRecentEntry(entry, CallerIdSettings.CALLER_ID_ACTIVE_NOTIFICATIONS_KEY,
                serverConfig.getCallerIdConfig().getMaxNotificationNumbers());
    }

    /**
     * Clears the notifications queue
     */
    public void clearPendingCalls() {
        clearList(CallerIdSettings.CALLER_ID_ACTIVE_NOTIFICATIONS_KEY);
    }

    /**
     * Adds an entry in history list
     */
    public void addHistoryCall(CallLogEntry call) {
        // The history is capped by the configured maximum number of recent numbers. A repeated
        // number moves to the front instead of appearing twice.
        addRecentEntry(call, CallerIdSettings.CALLER_ID_RECENTLY_IDENTIFIED_NUMBERS_KEY,
                serverConfig.getCallerIdConfig().getMaxRecentNumbers());
    }

    /**
     * Clears the history queue
     */
    public void clearHistory() {
        clearList(CallerIdSettings.CALLER_ID_RECENTLY_IDENTIFIED_NUMBERS_KEY);
    }

    /**
     * Gets a list of recent results
     * @return a list of CallLogEntry
     */
    public List<CallLogEntry> getHistory() {
        // Entries come back newest first, each with its number parsed again.
        return loadList(CallerIdSettings.CALLER_ID_RECENTLY_IDENTIFIED_NUMBERS_KEY);
    }
}
