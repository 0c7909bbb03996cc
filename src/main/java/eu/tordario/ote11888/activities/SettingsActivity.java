/*
 * Hosts SettingsFragment in R.id.content with an up button and no options menu. The fragment is
 * added only on first creation, because the fragment manager puts it back itself after recreation.
 */
package eu.tordario.ote11888.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.BaseActivity;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected boolean navigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// restore state
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, new SettingsFragment()).commit();
		}
	}
}
