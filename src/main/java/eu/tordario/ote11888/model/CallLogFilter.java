/*
 * Selects which call log entries to keep: everything, identified entries, or non-identified
 * entries.
 */
package eu.tordario.ote11888.model;

public enum CallLogFilter {
    EVERYTHING,
    IDENTIFIED,
    NON_IDENTIFIED
}
