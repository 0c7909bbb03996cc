/*
 * Receives a free-text query after both result sets are filled in.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.FreeTextQuery;

public interface FreeTextQueryListener {
	void onFreeTextResult(FreeTextQuery data);
}
