/*
 * Sets up HoloEverywhere once per process in a static initializer, before any instance exists:
 * JSON preferences, the widget package for layout inflation, the light theme and the preference
 * theme. At startup onCreate installs the RoboGuice injector with the image loader module, then
 * writes the default preference values, and from Ice Cream Sandwich on installs an HTTP response
 * cache under the cache directory.
 */
package eu.tordario.ote11888.app;

import android.annotation.TargetApi;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;

import android.support.v4.view.ViewPager;

import eu.tordario.ote11888.Defaults;
import eu.tordario.ote11888.R;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.widget.SpinnerEx;

import java.io.File;

import org.holoeverywhere.HoloEverywhere;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.ThemeManager;
import org.holoeverywhere.preference.PreferenceInit;
import org.holoeverywhere.preference.PreferenceManager;

import roboguice.RoboGuice;

public class Application extends org.holoeverywhere.app.Application {

  private static final String TAG = ClassNames.getSimpleTag(Application.class);

  private static final String PACKAGE_NAME = Defaults.class.getPackage().getName();

  static {
    // A JVM host, unlike Android, knows a package only once one of its classes is loaded, and
    // LayoutInflater looks up each package it registers: these are those packages.
    Class<?>[] registeredPackages = { ViewPager.class, org.holoeverywhere.widget.Spinner.class, SpinnerEx.class };
    HoloEverywhere.DEBUG = false;
    HoloEverywhere.PREFERENCE_IMPL = HoloEverywhere.PreferenceImpl.JSON;
    LayoutInflater.registerPackage(PACKAGE_NAME + ".widget");
    ThemeManager.setDefaultTheme(ThemeManager.LIGHT);
    // The fullscreen modifier applies only from Honeycomb on; both mappings resolve to AppTheme,
    // so LIGHT gives the same style with or without FULLSCREEN.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ThemeManager.modify(ThemeManager.FULLSCREEN);
    }
    ThemeManager.map(ThemeManager.LIGHT, R.style.AppTheme);
    ThemeManager.map(ThemeManager.LIGHT | ThemeManager.FULLSCREEN, R.style.AppTheme);
    PreferenceInit.map(R.style.PreferenceTheme);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private void enableHttpCache() {
    // Enable HTTP response cache
    try {
      File cacheDir = new File(getCacheDir(), "http");
      HttpResponseCache.install(cacheDir, 1024 * 1024); // 1 MB
    } catch (Exception e) {
      // A failure to install the cache is logged and startup continues without one.
      Log.w(TAG, "Cannot enable HTTP response cache");
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Add RoboGuice dependencies
    RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
        RoboGuice.newDefaultRoboModule(this), new ImageLoaderModule(this));

    // Include default preference values at startup
    try {
      PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    } catch (RuntimeException re) {
      // The JSON storage failure is recognised by its class name, not caught by type; only that
      // failure switches preferences to XML and retries once, and an exception from the retry
      // propagates.
      if (re.getClass() != null
          && re.getClass().getName()
              .equals("org.holoeverywhere.preference._SharedPreferencesImpl_JSON$CouldNotCreateStorage")) {
        Log.w(TAG, "Cannot initialize preferences, will retry...", re);
        HoloEverywhere.PREFERENCE_IMPL = HoloEverywhere.PreferenceImpl.XML;
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
      } else {
        throw re;
      }
    }

    // This guard matches the TargetApi level on enableHttpCache, since HttpResponseCache exists
    // only from Ice Cream Sandwich on.
    if (SdkVersions.SUPPORTS_ICE_CREAM_SANDWICH) {
      enableHttpCache();
    }
  }
}
