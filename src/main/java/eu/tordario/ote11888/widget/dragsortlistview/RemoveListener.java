/*
 * Receives the list position of a row removed by its delete icon.
 */
package eu.tordario.ote11888.widget.dragsortlistview;

/**
 * Told by a {@link DragSortListView} that the user removed a row.
 */
public interface RemoveListener {

    void onRemove(int which);
}
