/*
 * Pairs a CallLogFilter with the entries chosen under it. The entry list starts empty, and callers
 * fill it through the live list from getEntries().
 */
package eu.tordario.ote11888.model;

import java.util.ArrayList;
import java.util.List;

public class FilteredCallLog {
    private CallLogFilter filter;
    private List<CallLogEntry> entries;

    public FilteredCallLog(CallLogFilter filter) {
        this.filter = filter;
        this.entries = new ArrayList<CallLogEntry>();
    }

    public CallLogFilter getFilter() {
        return filter;
    }

    public List<CallLogEntry> getEntries() {
        return entries;
    }
}
