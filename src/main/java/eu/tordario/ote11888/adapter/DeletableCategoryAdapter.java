/*
 * Shows Category descriptions with a delete icon whose visibility is one adapter-wide flag.
 * setDeleteVisible changes that flag and refreshes the list. getView applies the flag to each row
 * it binds, so all rows show or hide the icon together.
 */
package eu.tordario.ote11888.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.Category;
import eu.tordario.ote11888.net.ClassNames;

import java.util.List;

public class DeletableCategoryAdapter extends ArrayAdapter<Category> {

	private static final String TAG = ClassNames
			.getSimpleTag(DeletableCategoryAdapter.class);

	private final int layoutId;
	/**
	 * Starts false, so delete icons stay hidden until setDeleteVisible(true) is called.
	 */
	private boolean deleteVisible;

	public DeletableCategoryAdapter(Context context, int resource,
			int textViewResourceId, List<Category> objects) {
		super(context, resource, textViewResourceId, objects);

		this.layoutId = resource;
	}

	public void setDeleteVisible(boolean deleteVisible) {
		if (this.deleteVisible != deleteVisible) {
			this.deleteVisible = deleteVisible;

			// A refresh is requested only when the flag actually changes, so repeated calls with
			// the same value trigger no redraw.
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context c = getContext();

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutId, parent, false);
		}

		Category category = getItem(position);
		if (category != null) {
			TextView text = (TextView) view.findViewById(R.id.text);
			final String description = category.getDescription();
			if (text != null && description != null)
				text.setText(description);

			ImageView delete = (ImageView) view.findViewById(R.id.delete);
			if (delete != null)
				delete.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
		}

		return view;
	}

}
