/*
 * Supplies the view that floats under the finger while a favorite is dragged in
 * FavoritesActivity's list. When displayText is false it is a fresh row, inflated from the drag
 * layout, that carries the dragged row's text and is sized to the row's width less the horizontal
 * list padding. The drag-start, drag and destroy callbacks do nothing.
 */
package eu.tordario.ote11888.activities;

import android.view.View;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.widget.dragsortlistview.DragListener;

class FavoriteDragListener implements DragListener {
	final FavoritesActivity activity;

	FavoriteDragListener(FavoritesActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the view that floats under the finger while an item is dragged.
	 */
	@Override
	public View createFloatView(View item, boolean displayText) {
		View view;
		if (displayText) {
			view = item;
		} else {
			TextView textView = (TextView) item.findViewById(R.id.text);

			CharSequence text = textView.getText();

			int width = item.getWidth() - (int) activity.getResources().getDimension(R.dimen.list_padding_horizontal);
			int height = item.getHeight();

			// Inflating against the list with attachToRoot false gives the row list layout params
			// without adding it to the list.
			view = activity.getLayoutInflater().inflate(R.layout.list_item_drag_favorite, activity.getListView(), false);
			textView = (TextView) view.findViewById(R.id.text);
			textView.setText(text);

			view.measure(-1, -2);
			view.layout(0, 0, width, height);
		}
		return view;
	}

	@Override
	public void onDragStart(int itemIndex, View item) {
	}

	@Override
	public void onDrag(int X, int Y) {
	}

	@Override
	public void onDestroyFloatView(View item) {
	}
}
