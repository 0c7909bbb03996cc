/*
 * Static helpers that keep no state; each check reads the package manager or the connectivity
 * service again on every call. openMap builds a geo: URI and starts a viewer only if one resolves.
 * setText and setLinkifiedText fill a detail field and show or hide it together with the views
 * that frame it.
 */
package eu.tordario.ote11888.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import eu.tordario.ote11888.R;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.widget.Toast;

/**
 * Device checks (network, telephony, maps, Play services), opening a place in a maps app, and
 * filling detail views that hide when they have nothing to show.
 */
public class AppUtils {
    /**
     * checkPlayServices only tests that this package is installed; it does not look at its version
     * or at whether it is enabled.
     */
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    /** ConnectionResult.SUCCESS and SERVICE_MISSING of Google Play services. */
    private static final int PLAY_SERVICES_SUCCESS = 0;
    private static final int PLAY_SERVICES_MISSING = 1;

    /**
     * @return 0 when Google Play services is installed, otherwise its "missing" code
     */
    public static int checkPlayServices(Activity activity) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that maps to
            // the missing code.
            activity.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return PLAY_SERVICES_SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return PLAY_SERVICES_MISSING;
        }
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills x with the display width and y with the height, in pixels; each call fills
        // its own new Point.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Whether the app holds the permissions the maps need.
     */
    public static boolean hasMapsPermissions(Context context) {
        return hasPermission(context, Manifest.permission.INTERNET)
                && hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private static boolean hasPermission(Context context, String permission) {
        // The check is made against this app's own package name, so it reports what this app was
        // granted.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param notify whether to tell the user, by a toast, when there is no connection
     */
    public static boolean hasNetworkConnection(Context context, boolean notify) {
        NetworkInfo network = getActiveNetwork(context);
        // getActiveNetworkInfo gives null when no network is active, and that counts as not
        // connected.
        boolean connected = network != null && network.isConnected();
        if (!connected && notify) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean isWifiOrEthernet(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        // Any other connected type, such as mobile data, gives false.
        return network != null && network.isConnected()
                && (network.getType() == ConnectivityManager.TYPE_WIFI
                        || network.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Shows the place in a maps app, when one is installed.
     */
    public static boolean openMap(Context context, double latitude, double longitude, String label) {
        // Locale.US keeps the decimal point a dot. Under a decimal-comma locale, "%f,%f" would run
        // the number's commas into the separator comma.
        String position = String.format(Locale.US, "%f,%f", latitude, longitude);
        // For 37.98, 23.72 and label "Shop" the URI is
        // geo:37.980000,23.720000?q=37.980000%2C23.720000(Shop). A null label gives empty
        // parentheses.
        Uri uri = Uri.parse("geo:" + position + "?q=" + Uri.encode(position + "(" + StringUtils.defaultString(label) + ")"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checking resolveActivity first means a device with no geo: handler gets false back,
        // instead of startActivity throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Sets the text on the first view and shows all the views (value, section header, spacer), or
     * hides them all when the text is blank.
     */
    public static void setText(CharSequence text, TextView... views) {
        boolean show = StringUtils.isNotBlank(text);
        // views[0] may be null when the field is absent from the layout; the remaining views are
        // still shown or hidden.
        if (show && views[0] != null) {
            views[0].setText(text);
        }
        for (TextView view : views) {
            if (view != null) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * As setText, with links made in the first view for the Linkify mask.
     */
    public static void setLinkifiedText(String text, int linkifyMask, TextView... views) {
        setText(text, views);
        // Links are added after setText because Linkify scans the view's current text. Blank text
        // leaves the hidden view without links.
        if (StringUtils.isNotBlank(text) && views[0] != null) {
            Linkify.addLinks(views[0], linkifyMask);
        }
    }
}
