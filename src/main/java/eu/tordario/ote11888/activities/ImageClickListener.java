/*
 * Opens the full-screen image viewer when a photo in the fragment's grid is tapped, passing the
 * fragment's whole list of photo URLs and the tapped position as the one to show first.
 */
package eu.tordario.ote11888.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ImageClickListener implements AdapterView.OnItemClickListener {
	final YPItemPhotosFragment fragment;

	ImageClickListener(YPItemPhotosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(fragment.getActivity(), ImageFullScreenActivity.class).putStringArrayListExtra(
				ImageFullScreenActivity.EXTRA_IMAGES, fragment.photoUrls).putExtra(ImageFullScreenActivity.EXTRA_ACTIVE, position);

		fragment.startActivityForResult(intent, 0);
	}
}
