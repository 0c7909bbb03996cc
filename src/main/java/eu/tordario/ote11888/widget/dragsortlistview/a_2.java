package eu.tordario.ote11888.widget.dragsortlistview;

/**
 * The switches of a {@link DragSortListView}'s gestures: {@link #a(boolean)} turns reordering by
 * drag on or off, {@link #b(boolean)} removing by a tap on a row's delete icon. (The name is
 * what the callers use.)
 */
public class a_2 {
    boolean sortEnabled;
    boolean removeEnabled;

    public void a(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void b(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }
}
