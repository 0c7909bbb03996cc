/*
 * Ties one page's progress bar to an image load: the bar appears when loading starts and is hidden
 * when loading completes or fails. Each instance holds the progress bar of the page it was created
 * for, plus the adapter.
 */
package eu.tordario.ote11888.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

class PagerImageListener extends SimpleImageLoadingListener {
	private final ProgressBar progressBar;
	final ImagePagerAdapter adapter;

	PagerImageListener(ImagePagerAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * On failure, logs the URI and failReason.getType(), then hides the bar.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// The fail type goes through String.valueOf, so a null type is logged as "null".
		Log.e(
			ImagePagerAdapter.TAG, 
			String.format(
				"Cannot load image %s, fail code is %s", 
				imageUri, 
				String.valueOf(failReason.getType())
			)
		);

		progressBar.setVisibility(View.GONE);
	}
}
