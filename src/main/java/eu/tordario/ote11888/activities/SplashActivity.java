/*
 * Splash screen shown for at least 1000 ms while doStuffInBackground loads the app config, clears
 * both geolocation caches and starts crash reporting. It then opens HomeActivity, with fade
 * animations on entry, on pause and on leaving.
 */
package eu.tordario.ote11888.activities;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.AppConfig;
import eu.tordario.ote11888.model.BugSenseReporter;
import eu.tordario.ote11888.services.GeolocationService;

import roboguice.RoboGuice;
import roboguice.activity.RoboSplashActivity;

public class SplashActivity extends RoboSplashActivity {

	@javax.inject.Inject
	private AppConfig appState;
	@javax.inject.Inject
	private BugSenseReporter bugSenseReporter;

	@Override
	protected void doStuffInBackground(Application application) {
		// Members are injected here by hand, before appState and bugSenseReporter are used below.
		RoboGuice.getInjector(application).injectMembers(this);

		appState.load();

		/* clear location cache */
		GeolocationService.clearListCache();
		GeolocationService.clearLocationCache();

		new BackupManager(getApplicationContext());
		bugSenseReporter.initBugSense();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Superclass field for the minimum time the splash stays up, in milliseconds.
        this.minDisplayMs = 1000;
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The fade is applied again when the splash is paused, so leaving it animates the same way
        // as entering.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
	protected void startNextActivity() {
		startActivity(new Intent(this, HomeActivity.class));

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
