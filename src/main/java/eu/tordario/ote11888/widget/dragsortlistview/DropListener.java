package eu.tordario.ote11888.widget.dragsortlistview;

/**
 * Told by a {@link DragSortListView} where a dragged row was dropped.
 */
public interface DropListener {

    /**
     * @param from the dragged row's position
     * @param to the position it should end up at: that of the row it was dropped on
     */
    void onReorder(int from, int to);
}
