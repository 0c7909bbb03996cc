/*
 * Receives a direct yellow pages query once its listing lookup has run.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.YPDirectQuery;

public interface YellowPagesDirectListener {
	void onYellowPagesDirectResult(YPDirectQuery query);
}
