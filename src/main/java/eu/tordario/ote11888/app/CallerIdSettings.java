/*
 * Names the preference keys the app uses, each built from the class tag, and answers caller-ID
 * questions through static methods that either read the default shared preferences or return fixed
 * values.
 */
package eu.tordario.ote11888.app;

import android.content.Context;
import android.content.SharedPreferences;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;

import org.holoeverywhere.preference.PreferenceManager;

public class CallerIdSettings {

  private static final String TAG = ClassNames.getSimpleTag(CallerIdSettings.class);

  public static final String SHARED_KEY = TAG + ".Shared";
  /**
   * Also names a shared-preferences file that BackupAgent backs up, both as XML preferences and as
   * a JSON file, so renaming it changes what gets backed up.
   */
  public static final String FAVORITES_KEY = TAG + ".Favorites";
  public static final String LOCATION_KEY = TAG + ".Location";

  public static final String LOCATION_RECENT_KEY = TAG + ".LocationRecent";
  public static final String YP_RECENT_KEY = TAG + ".YpRecent";
  public static final String YP_CATEGORY_RECENT_KEY = TAG + ".YPCategoryRecent";
  public static final String WP_RECENT_KEY = TAG + ".WpRecent";
  public static final String QUICK_SEARCH_RECENT_KEY = TAG + ".QuickSearchRecent";

  public static final String FAVORITE_CATEGORIES_KEY = TAG + ".FavoriteCategories";

  public static final String CALLER_ID_TOAST_HORIZONTAL_GRAVITY_KEY = TAG
      + ".CallerIdToastHorizontalGravity";
  public static final String CALLER_ID_TOAST_VERTICAL_GRAVITY_KEY = TAG
      + ".CallerIdToastVerticalGravity";

  public static final String CALLER_ID_TOAST_SUCCESS_DURATION_KEY = TAG
      + "CalledIdToastShowSuccessDuration";

  public static final String CALLER_ID_ACTIVE_NOTIFICATIONS_KEY = TAG + "CallerIdActiveNotifications";
  public static final String CALLER_ID_RECENTLY_IDENTIFIED_NUMBERS_KEY = TAG
      + "CallerIdRecentlyIdentifiedNumbers";

  /**
   * The setting is a string with three cases: "0" turns caller ID off, "1" turns it on, and any
   * other value turns it on only while the device is on Wi-Fi or Ethernet, checked again at each
   * call.
   */
  public static boolean isCallerIdEnabled(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final String value = prefs.getString(
        context.getString(R.string.preference_GENERAL_CALLER_ID_key),
        context.getString(R.string.preference_GENERAL_CALLER_ID_defaultValue));

    if (value.equals("0")) {
      return false;
    } else if (value.equals("1")) {
      return true;
    }

    return AppUtils.isWifiOrEthernet(context);
  }

  public static boolean isCallerIdNotificationEnabled(final Context context) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // The default comes from a string resource through Boolean.parseBoolean, which yields true
    // only for "true" in any letter case, so any other text means off.
    return prefs.getBoolean(
        context.getString(R.string.preference_GENERAL_CALLER_ID_NOTIFICATIONS_key),
        Boolean.parseBoolean(context.getString(
            R.string.preference_GENERAL_CALLER_ID_NOTIFICATIONS_defaultValue)));
  }

  /**
   * The four support checks ignore the context and return fixed answers; notifications is the only
   * feature among them reported as unsupported.
   */
  public static boolean supportsCallerIdToast(final Context context) {
    return true;
  }

  public static boolean supportsCallerIdNotifications(final Context context) {
    return false;
  }

  public static boolean supportsCallerIdHistory(final Context context) {
    return true;
  }

  public static boolean supportsCallerIdGravity(final Context context) {
    return true;
  }

  public static boolean isImageLoadingEnabled(final Context context) {
    return true;
  }
}
