/*
 * Holds API-level flags fixed once from Build.VERSION.SDK_INT when the class loads, plus an action
 * name.
 */
package eu.tordario.ote11888.app;

import android.os.Build;

public class SdkVersions {

  public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= 8;
  public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= 9;
  public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;
  public static final boolean SUPPORTS_HONEYCOMB_MR2 = Build.VERSION.SDK_INT >= 13;
  public static final boolean SUPPORTS_ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= 14;
  public static final boolean SUPPORTS_JELLY_BEAN = Build.VERSION.SDK_INT >= 16;
  public static final boolean SUPPORTS_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= 17;

  /**
   * Joining the Class object to a string uses its toString, so the value is "class " followed by
   * the full class name and the suffix.
   */
  public static final String LOCATION_UPDATE_ACTION = SdkVersions.class + ".LOCATION_UPDATE_ACTION";

}
