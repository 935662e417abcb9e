/*
 * Registers for updates from each enabled provider, GPS then network, and seeds the shared
 * position with each provider's last known fix. Every fix has its latitude and longitude copied
 * into the one static userLocation object, so code holding that reference sees new values without
 * re-reading the field. When both providers have a last fix, the network one is copied second and
 * so is the one that stays.
 */
package centric.noteefied.com.centric.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps userLocation up to date with the device's position while it runs.
 */
public class LocationTrackingService extends Service implements LocationListener {

    /** The user's last known position; empty (0, 0) until the first fix. */
    public static Location userLocation = new Location("");

    /**
     * Milliseconds: updates come at most once a minute, and MIN_DISTANCE is in metres.
     */
    private static final long MIN_TIME = 60000;
    private static final float MIN_DISTANCE = 10;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    // The service itself is the listener, so onLocationChanged gets every later
                    // fix.
                    manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null)
                        onLocationChanged(last);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latitude and longitude are copied; time, accuracy and provider stay as first set.
        userLocation.setLatitude(location.getLatitude());
        userLocation.setLongitude(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
