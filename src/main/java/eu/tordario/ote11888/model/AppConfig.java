/*
 * Holds the app's settings, read once from the bundled configuration.json asset together with the
 * package version name, and hands out one settings object per section. The constructor installs
 * placeholder section objects. Every getter calls ensureLoaded, which runs load on first use, and
 * load replaces each placeholder with an object parsed from its JSON section. Each section keeps a
 * back reference to this instance. Any read or parse failure reaches the caller as an unchecked
 * RuntimeException from whichever getter first touched the config.
 */
package eu.tordario.ote11888.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.net.TextHelper;

@Singleton
public class AppConfig {
    private static final String LOG_TAG = ClassNames.getSimpleTag(AppConfig.class);

    private final Context context;

    /**
     * Set only after every section has parsed. If load throws, this stays false and the next
     * getter call repeats the whole load.
     */
    private boolean loaded = false;
    private int versionCode;
    private String versionName;
    private String prefix;
    private GeolocationConfig geolocationConfig;
    private LocationConfig locationConfig;
    private YellowPagesConfig yellowPagesConfig;
    private WhitePagesConfig whitePagesConfig;
    private QuickSearchConfig quickSearchConfig;
    private CallerIdConfig callerIdConfig;
    private ExternalConfig externalConfig;

    @Inject
    public AppConfig(Context context) {
        // Keeps the application context rather than the caller's, so this singleton does not hold
        // on to a short-lived context.
        this.context = context.getApplicationContext();

        // These placeholders carry only the owner, so their getters return null, zero or empty
        // lists until load replaces them.
        geolocationConfig = new GeolocationConfig(this);
        locationConfig = new LocationConfig(this);
        yellowPagesConfig = new YellowPagesConfig(this);
        whitePagesConfig = new WhitePagesConfig(this);
        quickSearchConfig = new QuickSearchConfig(this);
        callerIdConfig = new CallerIdConfig(this);
        externalConfig = new ExternalConfig(this);
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /**
     * Public so callers can load eagerly; once a load has succeeded, later calls do nothing.
     */
    public void load() {
        if (!loaded) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(LOG_TAG, "Cannot read package info", ex);
                // Not finding the app's own package is treated as fatal and is rethrown unchecked
                // after logging.
                throw new RuntimeException(ex);
            }

            AssetManager assets = context.getAssets();

            try {
                // The whole asset is read as text before parsing. Each getString and getJSONObject
                // below throws JSONException when its key is missing or has the wrong type.
                String data = TextHelper.readStream(assets.open("configuration.json"));
                JSONObject root = new JSONObject(data);

                prefix = root.getString("prefix");
                // Sections are replaced one at a time, so a failure partway through leaves earlier
                // sections parsed and later ones as placeholders, while loaded stays false.
                geolocationConfig = new GeolocationConfig(this, root.getJSONObject("geolocation"));
                locationConfig = new LocationConfig(this, root.getJSONObject("location"));
                yellowPagesConfig = new YellowPagesConfig(this, root.getJSONObject("yellowPages"));
                whitePagesConfig = new WhitePagesConfig(this, root.getJSONObject("whitePages"));
                quickSearchConfig = new QuickSearchConfig(this, root.getJSONObject("quickSearch"));
                callerIdConfig = new CallerIdConfig(this, root.getJSONObject("callerId"));
                externalConfig = new ExternalConfig(this, root.getJSONObject("external"));

                loaded = true;
            } catch (IOException ex) {
                // IO and JSON failures are both rethrown unchecked, so the getters declare no
                // exceptions.
                throw new RuntimeException(ex);
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public String getVersionName() {
        ensureLoaded();
        return versionName;
    }


    public String getPrefix() {
        ensureLoaded();
        return prefix;
    }

    public YellowPagesConfig getYellowPagesConfig() {
        ensureLoaded();
        return yellowPagesConfig;
    }

    public WhitePagesConfig getWhitePagesConfig() {
        ensureLoaded();
        return whitePagesConfig;
    }

    public QuickSearchConfig getQuickSearchConfig() {
        ensureLoaded();
        return quickSearchConfig;
    }

    public CallerIdConfig getCallerIdConfig() {
        ensureLoaded();
        return callerIdConfig;
    }

    public ExternalConfig getExternalConfig() {
        ensureLoaded();
        return externalConfig;
    }

    public GeolocationConfig getGeolocationConfig() {
        ensureLoaded();
        return geolocationConfig;
    }

    public LocationConfig getLocationConfig() {
        ensureLoaded();
        return locationConfig;
    }
}
