package eu.tordario.ote11888.net.adapter;

import android.widget.ListAdapter;

/**
 * Told by a {@link LoadMoreAdapter} when its "loading" row comes into view.
 */
public interface AdapterLoadListener<T extends ListAdapter> {

    /**
     * Starts loading the next rows into the wrapped adapter, then calls
     * {@link LoadMoreAdapter#onDataReady()} when they are in.
     *
     * @return true if a load was started; false lets the next showing of the row ask again
     */
    boolean onLoadMore(LoadMoreAdapter<T> adapter);
}
