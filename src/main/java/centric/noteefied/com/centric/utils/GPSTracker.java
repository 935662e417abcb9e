/*
 * Reads the last known position once, at construction: the GPS provider is tried before the
 * network provider, and the first non-null fix is kept.
 */
package centric.noteefied.com.centric.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS or the network provider.
 */
public class GPSTracker {

    /**
     * Null when no enabled provider had a fix; the getters then give 0.0.
     */
    private Location location;
    private boolean canGetLocation;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    // Set as soon as any provider is enabled, even when that provider has no fix
                    // yet.
                    canGetLocation = true;
                    Location last = manager.getLastKnownLocation(provider);
                    // The location == null test keeps a GPS fix over a later network one.
                    if (last != null && location == null)
                        location = last;
                }
            } catch (SecurityException e) {
                // Thrown without location permission; that provider is skipped and the loop goes
                // on.
                e.printStackTrace();
            }
        }
    }

    /** False when location is off on the device. */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
