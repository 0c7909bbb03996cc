/*
 * Decorates a wrapped ListAdapter and forwards its change events, so the list refreshes when rows
 * are appended to it. The extra row sits at index wrapped.getCount(). getView on that row calls
 * AdapterLoadListener.onLoadMore, and loadPending blocks further calls until onDataReady. A
 * listener typically appends rows, calls onDataReady, and calls disableLoadMore when nothing is
 * left.
 */
package eu.tordario.ote11888.net.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and, while loading is enabled, adds a "loading" row after its rows. When
 * that row is shown the listener is asked for more data, once, until {@link #onDataReady()}.
 */
public class LoadMoreAdapter<T extends ListAdapter> extends BaseAdapter {
    private final T wrapped;
    private final LayoutInflater inflater;
    private final int loadingLayoutRes;
    private boolean loadingEnabled;
    /**
     * True while a load started from the loading row is in progress; only onDataReady clears it.
     */
    private boolean loadPending;
    private AdapterLoadListener<T> listener;

    public LoadMoreAdapter(Context context, T wrapped, int loadingLayoutRes, boolean loadingEnabled) {
        this.wrapped = wrapped;
        this.inflater = LayoutInflater.from(context);
        this.loadingLayoutRes = loadingLayoutRes;
        this.loadingEnabled = loadingEnabled;
        // Changes to the wrapped adapter are re-sent as this adapter's changes, so the ListView
        // recounts rows and the loading row moves down.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setLoadListener(AdapterLoadListener<T> listener) {
        this.listener = listener;
    }

    public T getWrappedAdapter() {
        return wrapped;
    }

    public void enableLoadMore() {
        if (!loadingEnabled) {
            loadingEnabled = true;
            // The row count changes by one, so observers are told.
            notifyDataSetChanged();
        }
    }

    public void disableLoadMore() {
        if (loadingEnabled) {
            loadingEnabled = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Ends the pending load, so the loading row asks the listener again the next time it is shown.
     */
    public void onDataReady() {
        loadPending = false;
    }

    private boolean isLoadingRow(int position) {
        // With 10 wrapped rows and loading on, only position 10 is the loading row; with loading
        // off no position is.
        return loadingEnabled && position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (loadingEnabled ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isLoadingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The loading row has no item, hence a null item and id -1.
        return isLoadingRow(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // One type is always reserved for the loading row, whether or not loading is enabled, so
        // the type count stays fixed. With 2 wrapped types, the wrapped rows use 0 and 1 and the
        // loading row uses 2.
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the loading row has its own type, the ListView only ever hands it a recycled
        // loading view, so reusing convertView below is safe.
        return isLoadingRow(position) ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row can't be clicked.
        return !isLoadingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isLoadingRow(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        // Shown over and over while scrolling, the row starts one load only. A false return keeps
        // loadPending false, so the next showing asks again.
        if (!loadPending && listener != null) {
            loadPending = listener.onLoadMore(this);
        }
        return convertView != null ? convertView : inflater.inflate(loadingLayoutRes, parent, false);
    }
}
