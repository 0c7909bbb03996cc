/*
 * Shows images, passed as a string list in the launching intent, in a full-screen ViewPager. It
 * starts on the index given by EXTRA_ACTIVE and saves the current page so that a recreated
 * activity reopens on it.
 */
package eu.tordario.ote11888.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.adapter.ImagePagerAdapter;
import eu.tordario.ote11888.ui.base.BaseActivity;
import eu.tordario.ote11888.net.ClassNames;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_image_full_screen)
public class ImageFullScreenActivity extends BaseActivity {

	private static final String TAG = ClassNames
			.getSimpleTag(ImageFullScreenActivity.class);

	/**
	 * Each key prefix joins a role marker with the class tag, keeping these keys apart from other
	 * classes' extras and state.
	 */
	private static final String stateKeyPrefix = "STATE" + TAG;
	private static final String intentKeyPrefix = "INTENT" + TAG;

	private static final String stateActiveKey = stateKeyPrefix + ".Active";

	public static final String EXTRA_IMAGES = intentKeyPrefix + ".Images";
	public static final String EXTRA_ACTIVE = intentKeyPrefix + ".Active";

	@InjectView(R.id.pager)
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		ArrayList<String> images = extras.getStringArrayList(EXTRA_IMAGES);
		// The extras are read without a null check, so the launching intent must carry them; a
		// missing index defaults to page 0.
		final int selected = extras.getInt(EXTRA_ACTIVE, 0);

		final int active;
		// Saved state wins over the intent: an activity launched at page 3 and swiped to page 5
		// comes back on page 5 after a rotation.
		if (savedInstanceState != null) {
			active = savedInstanceState.getInt(stateActiveKey);
		} else {
			active = selected;
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(this,
				R.layout.viewpager_image_ful_screen, R.id.image, R.id.loading,
				null, images);
		pager.setAdapter(adapter);
		pager.setCurrentItem(active);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(stateActiveKey, pager.getCurrentItem());
	}

}
