package eu.tordario.ote11888.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.a.a.b.a.a_2;
import com.a.a.b.a.l;

/**
 * Toggles one page's progress bar from imageLoader callbacks: shown on the first, hidden on the
 * other two.
 */
class PagerImageListener extends l {
	private final ProgressBar progressBar;
	final ImagePagerAdapter adapter;

	PagerImageListener(ImagePagerAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public void a(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * On failure, logs the URI and failReason.a(), then hides the bar.
	 */
	@Override
	public void a(String imageUri, View view, a_2 failReason) {
		Log.e(
			ImagePagerAdapter.TAG, 
			String.format(
				"Cannot load image %s, fail code is %s", 
				imageUri, 
				String.valueOf(failReason.a())
			)
		);

		progressBar.setVisibility(View.GONE);
	}
}
