/*
 * A clickable vertical tile that inflates a layout holding a label and an icon, then fills them
 * from the tileLabel, tileLabelColor and tilePicture XML attributes. The setters let code change
 * them later.
 */
package eu.tordario.ote11888.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.tordario.ote11888.R;

public class HomeButton extends LinearLayout {

	private final TextView label;
	private final ImageView icon;

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's views to the tile, so the lookups
		// below search its children.
		View view = inflater.inflate(R.layout.custom_home_button, this);
		label = (TextView) view.findViewById(R.id.textView);
		icon = (ImageView) view.findViewById(R.id.imageView);

		setClickable(true);
		setOrientation(VERTICAL);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HomeButton);
		final String text = a.getString(R.styleable.HomeButton_tileLabel);
		if (text != null) {
			setText(text);
		}
		ColorStateList textColor = a.getColorStateList(R.styleable.HomeButton_tileLabelColor);
		if (textColor != null) {
			setTextColor(textColor);
		}
		Drawable image = a.getDrawable(R.styleable.HomeButton_tilePicture);
		if (image != null) {
			setImage(image);
		} else {
			// Without a tilePicture the icon is hidden entirely rather than left as empty space.
			icon.setVisibility(View.GONE);
		}
		a.recycle();
	}

	public void setImage(Drawable image) {
		// Outside the layout editor the call always goes through; in edit mode it runs only if the
		// child view was found.
		if (!isInEditMode() || icon != null)
			icon.setImageDrawable(image);
	}

	public final void setText(CharSequence text) {
		if (!isInEditMode() || label != null)
			label.setText(text);
	}

	public void setTextColor(ColorStateList color) {
		if (!isInEditMode() || label != null)
			label.setTextColor(color);
	}

}
