/*
 * Flattens an ordered list of parts into one row sequence: a fixed view takes one row and an
 * adapter takes its count, while an inactive part takes none. Each position is mapped to a part
 * and an offset within it by walking the parts in order. View types are given out per adapter in
 * consecutive ranges. Changes in any child adapter reach this adapter's observers through one
 * shared observer.
 */
package eu.tordario.ote11888.net.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of fixed views and child adapters, in the order they were added. A part can be
 * switched off, and then takes no rows. Fixed views are not clickable rows and are never recycled;
 * for them {@link #getItem(int)} returns the view itself.
 */
public class SectionedListAdapter extends BaseAdapter {

    /** A fixed view or a child adapter, and whether it is shown. */
    private static class Part {
        final View view;
        final ListAdapter adapter;
        boolean active = true;

        Part(View view, ListAdapter adapter) {
            this.view = view;
            this.adapter = adapter;
        }

        int getCount() {
            // An inactive part takes no rows; otherwise a fixed view takes 1 and an adapter takes
            // its own count.
            return !active ? 0 : adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Part> parts = new ArrayList<Part>();
    /**
     * One observer serves every child, so a change in any child refreshes the whole list.
     */
    private final DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        parts.add(new Part(view, null));
    }

    public void addAdapter(ListAdapter adapter) {
        parts.add(new Part(null, adapter));
        adapter.registerDataSetObserver(childObserver);
    }

    /**
     * Shows or hides a fixed view. Call {@link #notifyDataSetChanged()} afterwards.
     */
    public void setViewActive(View view, boolean active) {
        for (Part part : parts) {
            // Matching is by identity, and every part holding the same view is switched.
            if (part.view == view) {
                part.active = active;
            }
        }
    }

    /**
     * Shows or hides a child adapter's rows. Call {@link #notifyDataSetChanged()} afterwards.
     */
    public void setAdapterActive(ListAdapter adapter, boolean active) {
        for (Part part : parts) {
            if (part.adapter == adapter) {
                part.active = active;
            }
        }
    }

    /**
     * Finds the part holding a list position; on return {@code offset[0]} is the position within
     * that part.
     */
    private Part partAt(int position, int[] offset) {
        // For parts [view, adapter of 3 rows, view], position 2 skips the view (2-1=1), and since
        // 1 < 3 it lands in the adapter at offset 1. Position 4 reaches the last view at offset 0.
        for (Part part : parts) {
            int count = part.getCount();
            if (position < count) {
                offset[0] = position;
                return part;
            }
            position -= count;
        }
        // Thrown for positions at or past getCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Part part : parts) {
            count += part.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Part part = partAt(position, offset);
        return part.adapter != null ? part.adapter.getItem(offset[0]) : part.view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they are not stable across changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // All adapters are counted, inactive ones too, so each adapter's range of type indices
        // stays fixed when parts are toggled. Fixed views take no type, and the minimum of 1 is
        // the least BaseAdapter may report.
        int count = 0;
        for (Part part : parts) {
            if (part.adapter != null) {
                count += part.adapter.getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Part part : parts) {
            int count = part.getCount();
            if (position < count) {
                // Fixed views give IGNORE_ITEM_VIEW_TYPE, so the ListView neither recycles them
                // nor passes them as convertView to a child.
                if (part.adapter == null) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                int type = part.adapter.getItemViewType(position);
                // Child types are shifted past the earlier adapters' ranges: with adapters A (2
                // types) and B (3 types), B's type 1 becomes 3. Negative types such as IGNORE pass
                // through unshifted.
                return type < 0 ? type : typeOffset + type;
            }
            position -= count;
            // Inactive adapters still add their type count, matching getViewTypeCount.
            if (part.adapter != null) {
                typeOffset += part.adapter.getViewTypeCount();
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[1];
        Part part = partAt(position, offset);
        // Fixed views are never enabled, so they can't be clicked.
        return part.adapter != null && part.adapter.isEnabled(offset[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Part part = partAt(position, offset);
        // A fixed view is returned as is, the same instance every time.
        return part.adapter != null ? part.adapter.getView(offset[0], convertView, parent) : part.view;
    }
}
