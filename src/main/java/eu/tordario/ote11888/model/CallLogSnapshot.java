/*
 * Holds its own copy of a call log list taken at construction, so later changes to the source list
 * do not reach it. It also holds a separate filtered list that starts empty and is filled through
 * its getter.
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

public class CallLogSnapshot {
    private final List<CallLogEntry> callLogEntries;
    private List<CallLogEntry> filteredEntries;

    public CallLogSnapshot(List<CallLogEntry> callLogEntries) {
        this.callLogEntries = new ArrayList<CallLogEntry>(callLogEntries);
        this.filteredEntries = new ArrayList<CallLogEntry>();
    }

    public List<CallLogEntry> getCallLogEntries() {
        return callLogEntries;
    }

    public List<CallLogEntry> getFilteredEntries() {
        return filteredEntries;
    }
}
