/*
 * Reads the device's most recent last known location through the system LocationManager, without
 * asking for a new fix. It is reached through one shared instance.
 */
package org.velreren.android.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

public class SystemLocationManager {
    private static final SystemLocationManager sInstance = new SystemLocationManager();

    public static SystemLocationManager getInstance() {
        return sInstance;
    }

    /**
     * {latitude, longitude} of the newest last known location, null when there is none or the
     * location permission is missing.
     */
    public String[] getLocation(Context context) {
        // Either fine or coarse permission is enough to go on; only when both are denied does the
        // method return null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only enabled providers are asked, and each one's cached fix is compared, so one provider
        // with no fix does not stop the search.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the largest getTime, so a fresher network fix wins over an older
            // GPS fix.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null) {
            return null;
        }
        return new String[]{String.valueOf(newest.getLatitude()), String.valueOf(newest.getLongitude())};
    }
}
