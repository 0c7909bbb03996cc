/*
 * Touch events are intercepted in dispatchTouchEvent before the ListView sees them. A down records
 * the row and whether it hit the delete icon, a move past the slop starts a drag, and an up
 * reports a drop, reports a removal or falls through to normal list handling. During a drag the
 * float view's top tracks the finger, and dispatchDraw paints it over the rows. When a drag or
 * removal takes over, a synthetic cancel ends the list's own gesture.
 */
package eu.tordario.ote11888.widget.dragsortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import eu.tordario.ote11888.R;

import org.holoeverywhere.widget.ListView;

/**
 * A list whose rows can be reordered by dragging and removed by a tap on their delete icon
 * ({@code R.id.delete}), while drag is enabled and as switched on by the
 * {@link DragSortController} of {@link #getFloatViewManager()}. A drag starts when a finger pressed on a row moves up or down
 * past the touch slop; the {@link DragListener}'s float view follows the finger, and on release
 * the {@link DropListener} is told the row's old position and the position of the row it was
 * dropped on.
 */
public class DragSortListView extends ListView {
    private final DragSortController controller = new DragSortController();
    /**
     * Scaled for screen density; a drag needs vertical travel strictly greater than this.
     */
    private final int touchSlop;
    /**
     * When false, downPosition stays INVALID_POSITION, which blocks removal by the delete icon as
     * well as dragging.
     */
    private boolean dragEnabled;
    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;

    private int downY;
    /**
     * Row pressed at the last down; it is the from of onReorder and the argument of onRemove.
     */
    private int downPosition = INVALID_POSITION;
    private boolean downOnDelete;
    private boolean dragging;
    private View floatView;
    /**
     * Distance from the dragged row's top to the press point, so the float view keeps the finger
     * at the same spot within it.
     */
    private int floatOffset;
    private int floatTop;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public DragSortController getFloatViewManager() {
        return controller;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downPosition = dragEnabled ? pointToPosition(x, y) : INVALID_POSITION;
                // With INVALID_POSITION the child lookup yields null, so this is false.
                downOnDelete = controller.removeEnabled && isOnDeleteView(downPosition, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    drag(x, y);
                    // Consumed without calling super, so the list does not scroll while dragging.
                    return true;
                }
                if (controller.sortEnabled && downPosition != INVALID_POSITION
                        && Math.abs(y - downY) > touchSlop) {
                    // Cancelled first, so the list drops its pending click, long press and scroll.
                    cancel(ev);
                    startDrag(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The target row is read before the float view is removed; a drop above or
                    // below the rows clamps to the first visible row or the last child.
                    final int to = positionAt(y);
                    stopDrag();
                    if (dropListener != null) {
                        dropListener.onReorder(downPosition, to);
                    }
                    return true;
                }
                // Removal needs the up to land on the same delete icon that the down hit.
                if (downOnDelete && isOnDeleteView(downPosition, x, y)) {
                    cancel(ev);
                    if (removeListener != null) {
                        removeListener.onRemove(downPosition);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDrag();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ends the gesture for the list and its rows (no scroll, click or long press follows).
     */
    private void cancel(MotionEvent ev) {
        final MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean isOnDeleteView(int position, int x, int y) {
        final View row = getChildAt(position - getFirstVisiblePosition());
        final View delete = row == null ? null : row.findViewById(R.id.delete);
        if (delete == null || delete.getVisibility() != VISIBLE) {
            return false;
        }
        final Rect rect = new Rect();
        delete.getDrawingRect(rect);
        // The drawing rect is in the icon's own coordinates; this shifts it into the list's, so it
        // can be compared with the event.
        offsetDescendantRectToMyCoords(delete, rect);
        return rect.contains(x, y);
    }

    /**
     * The position of the row at y; above the first row or below the last one, that row's.
     */
    private int positionAt(int y) {
        final int last = getChildCount() - 1;
        int i = 0;
        // Example: first visible position 5, row bottoms 100, 200, 300; y 250 passes rows 0 and 1
        // and stops at the last index, giving 7.
        while (i < last && y >= getChildAt(i).getBottom()) {
            i++;
        }
        return Math.min(getFirstVisiblePosition() + i, getCount() - 1);
    }

    private void startDrag(int x, int y) {
        final View item = getChildAt(downPosition - getFirstVisiblePosition());
        dragging = true;
        // Example: a down at y 130 on a row whose top is 100 gives 30.
        floatOffset = downY - item.getTop();
        if (dragListener != null) {
            floatView = dragListener.createFloatView(item, false);
            dragListener.onDragStart(downPosition, item);
        }
        drag(x, y);
    }

    private void drag(int x, int y) {
        // Example: offset 30 with the finger at 60 puts the float view's top at 30.
        floatTop = y - floatOffset;
        invalidate();
        if (dragListener != null) {
            dragListener.onDrag(x, y);
        }
    }

    private void stopDrag() {
        dragging = false;
        if (floatView != null && dragListener != null) {
            dragListener.onDestroyFloatView(floatView);
        }
        floatView = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            // Drawn after the rows so it lies on top, at the list's left padding.
            canvas.translate(getPaddingLeft(), floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
