/*
 * findEntries builds the whole log lazily on its first call, then filters the cached list for each
 * request and hands out copies, so callers can change results without touching the cache. Building
 * first maps each parsed number in CallerIdService's history to its entry. It then walks the
 * system call log in its default order, parsing each number with region GR and attaching the
 * mapped entry, or null. Every access to the cache is synchronized, so a clearCache between reads
 * forces the next findEntries to rebuild.
 */
package eu.tordario.ote11888.services;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import eu.tordario.ote11888.model.CallLogEntry;
import eu.tordario.ote11888.model.CallLogFilter;
import eu.tordario.ote11888.model.EntryBase;
import eu.tordario.ote11888.net.ClassNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's call log, each number parsed as a Greek phone number and joined with the identity
 * already known for it from the caller-id history. The log is read once until clearCache.
 */
@Singleton
public class CallLogService {
    private static final String TAG = ClassNames.getSimpleTag(CallLogService.class);

    @Inject
    private CallerIdService callerIdService;

    private final Context context;

    /**
     * Null until the first findEntries and again after clearCache; otherwise it holds the parsed,
     * joined log.
     */
    private List<CallLogEntry> entries;

    @Inject
    public CallLogService(Context context) {
        // Keeps only the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public synchronized void clearCache() {
        entries = null;
    }

    public synchronized List<CallLogEntry> findEntries(CallLogFilter filter) {
        if (entries == null) {
            entries = readCallLog();
        }
        List<CallLogEntry> result = new ArrayList<CallLogEntry>();
        for (CallLogEntry entry : entries) {
            boolean identified = entry.getEntry() != null;
            // EVERYTHING keeps every row. Any other filter compares identification with whether
            // the filter is IDENTIFIED: IDENTIFIED keeps rows with an entry, and the remaining
            // filters keep rows without one.
            if (filter == CallLogFilter.EVERYTHING || identified == (filter == CallLogFilter.IDENTIFIED)) {
                result.add(entry.copy());
            }
        }
        return result;
    }

    private List<CallLogEntry> readCallLog() {
        Map<PhoneNumber, EntryBase> known = new HashMap<PhoneNumber, EntryBase>();
        // A number that appears more than once in the history is overwritten in the map, so its
        // last occurrence decides the entry.
        for (CallLogEntry call : callerIdService.getHistory()) {
            known.put(call.getParsedNumber(), call.getEntry());
        }

        List<CallLogEntry> calls = new ArrayList<CallLogEntry>();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
        // A null cursor yields an empty list, and findEntries caches that list until clearCache.
        if (cursor == null) {
            return calls;
        }
        try {
            while (cursor.moveToNext()) {
                CallLogEntry call = CallLogEntry.fromCursor(cursor);
                try {
                    call.setParsedNumber(phoneUtil.parse(call.getNumber(), "GR"));
                } catch (NumberParseException ex) {
                    // Private and malformed numbers can't be identified.
                    Log.d(TAG, "Skipping number " + call.getNumber(), ex);
                    continue;
                }
                // Numbers absent from the history get a null entry, which findEntries counts as
                // unidentified.
                call.setEntry(known.get(call.getParsedNumber()));
                calls.add(call);
            }
        } finally {
            cursor.close();
        }
        return calls;
    }
}
