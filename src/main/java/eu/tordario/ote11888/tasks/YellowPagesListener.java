/*
 * Receives an entry's reviews after a page of them is loaded.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.EntryReviews;

public interface YellowPagesListener {
	void onYellowPagesResult(EntryReviews data);
}
