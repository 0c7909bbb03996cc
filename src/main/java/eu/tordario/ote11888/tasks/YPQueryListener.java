/*
 * Callback that YPQueryTask invokes on the tagged fragment, or else the activity, with the filled
 * query.
 */
package eu.tordario.ote11888.tasks;

import eu.tordario.ote11888.model.YPQuery;

/**
 * Receives the YPQuery from YPQueryTask, with its page of entries and the total count.
 */
public interface YPQueryListener {
	void onQueryResult(YPQuery result);
}
