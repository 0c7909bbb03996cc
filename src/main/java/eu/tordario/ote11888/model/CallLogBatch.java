/*
 * Groups call log entries for one number, holding the raw string and its libphonenumber parse, a
 * duration supplied by the caller and the creation time in milliseconds.
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogBatch {
    private String number;
    private com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber;
    private long creationTime;
    private long durationMillis;
    /**
     * Starts empty and is handed out as the live list, so callers fill the batch through
     * getCallLogEntries().
     */
    private final List<CallLogEntry> callLogEntries;

    public CallLogBatch(String number, com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber, long durationMillis) {
        this.number = number;
        this.parsedNumber = parsedNumber;
        // Wall-clock milliseconds since the epoch, taken once when the batch is constructed.
        this.creationTime = new Date().getTime();
        this.durationMillis = durationMillis;
        callLogEntries = new ArrayList<CallLogEntry>();
    }

    public String getNumber() {
        return number;
    }

    public com.google.i18n.phonenumbers.Phonenumber.PhoneNumber getParsedNumber() {
        return parsedNumber;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getDurationMillis() {
        return this.durationMillis;
    }

    public List<CallLogEntry> getCallLogEntries() {
        return callLogEntries;
    }
}
