package eu.tordario.ote11888.widget.dragsortlistview;

/**
 * Another name for {@link DropListener}.
 */
public interface DragReorderListener extends DropListener {
}
