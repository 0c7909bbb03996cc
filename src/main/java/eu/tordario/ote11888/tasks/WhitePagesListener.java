/*
 * Receives a white pages query after its page of entries is loaded.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.WPQuery;

public interface WhitePagesListener {
	void onWhitePagesResult(WPQuery result);
}
