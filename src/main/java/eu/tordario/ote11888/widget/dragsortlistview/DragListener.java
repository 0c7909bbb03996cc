/*
 * Callbacks of a drag in DragSortListView: the float view is created once at drag start, onDrag
 * follows every move, and onDestroyFloatView receives that same view when the drag ends or is
 * cancelled.
 */
package eu.tordario.ote11888.widget.dragsortlistview;

import android.view.View;

/**
 * Follows a drag in a {@link DragSortListView} and supplies the view drawn under the finger.
 */
public interface DragListener {

    /**
     * Makes the view that floats under the finger, measured and laid out.
     *
     * @param item the dragged row
     * @param displayText true to float the row itself, false for a separate view showing its text
     */
    View createFloatView(View item, boolean displayText);

    void onDragStart(int itemIndex, View item);

    /**
     * @param x the finger's position in the list
     * @param y the finger's position in the list
     */
    void onDrag(int x, int y);

    void onDestroyFloatView(View item);
}
