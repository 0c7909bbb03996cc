package eu.tordario.ote11888.net;

import android.location.Location;

/**
 * Static helpers for judging the age and quality of Location fixes by timestamp, accuracy and
 * provider.
 */
public class LocationUtils {

   /**
    * @return Returns the age of a location in millis.
    */
   public static long getLocationAge(Location location) {
      long current = System.currentTimeMillis();
      // The result is negative when the fix's timestamp is ahead of the device clock.
      return current - location.getTime();
   }

   /**
    * @return <code>true</code> if the location was got recently
    */
   public static boolean isRecent(Location location, int threshold) {
      long current = System.currentTimeMillis();
      long previous = location.getTime();
      // A fix stamped at or after the current millisecond is never recent. The threshold is in
      // millis, so 30000 accepts fixes under 30 s old.
      return previous < current && current - previous < threshold;
   }

   public static boolean isBetterLocation(Location location, Location currentBestLocation) {
      // Defaults are 1000 * 60 * 2 = 120000 ms (two minutes) and 200 m of accuracy difference.
      return isBetterLocation(location, currentBestLocation, 1000 * 60 * 2, 200);
   }

   /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     * @param significantTimeDelta  Time difference in millis beyond which a fix counts as significantly newer or older
     * @param significantAccuracyDelta  Accuracy difference beyond which a fix counts as significantly less accurate
     */
   public static boolean isBetterLocation(Location location, Location currentBestLocation, int significantTimeDelta, int significantAccuracyDelta) {
       // A best fix stamped in the future is treated as missing, so any new fix replaces it. The
       // location argument itself must not be null.
       if (currentBestLocation == null || currentBestLocation.getTime() > System.currentTimeMillis()) {
           // A new location is always better than no location
           return true;
       }

       // Check whether the new location fix is newer or older
       long timeDelta = location.getTime() - currentBestLocation.getTime();
       boolean isSignificantlyNewer = timeDelta > significantTimeDelta;
       boolean isSignificantlyOlder = timeDelta < -significantTimeDelta;
       boolean isNewer = timeDelta > 0;

       // If it's been more than two minutes since the current location, use the new location
       if (isSignificantlyNewer) {
           return true;
       // If the new location is more than two minutes older, it must be worse
       } else if (isSignificantlyOlder) {
           return false;
       }

       // Check whether the new location fix is more or less accurate
       int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
       boolean isLessAccurate = accuracyDelta > 0;
       boolean isMoreAccurate = accuracyDelta < 0;
       boolean isSignificantlyLessAccurate = accuracyDelta > significantAccuracyDelta;

       // Check if the old and new location are from the same provider
       boolean isFromSameProvider = areProvidersEqual(location.getProvider(), currentBestLocation.getProvider());

       // Determine location quality using a combination of timeliness and accuracy
       if (isMoreAccurate) {
           // Within the two-minute window, better accuracy wins even for an older fix.
           return true;
       } else if (isNewer && !isLessAccurate) {
           return true;
       } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
           // A newer fix that is worse by at most the threshold is accepted only from the same
           // provider.
           return true;
       }
       return false;
   }

   /** Checks whether two providers are the same */
   private static boolean areProvidersEqual(String provider1, String provider2) {
       if (provider1 == null) {
         // Two null providers count as the same provider.
         return provider2 == null;
       }
       return provider1.equals(provider2);
   }
}
