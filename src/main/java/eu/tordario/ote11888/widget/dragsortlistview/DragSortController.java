/*
 * Holds two flags that DragSortListView reads on every touch; both start false, so until they are
 * set neither dragging nor removal by the delete icon happens.
 */
package eu.tordario.ote11888.widget.dragsortlistview;

/**
 * The switches of a {@link DragSortListView}'s gestures: {@link #setSortEnabled(boolean)} turns
 * reordering by drag on or off, {@link #setRemoveEnabled(boolean)} removing by a tap on a row's
 * delete icon.
 */
public class DragSortController {
    boolean sortEnabled;
    boolean removeEnabled;

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setRemoveEnabled(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }
}
