package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (the map renderer is not rebuilt): it draws nothing and
 * keeps what the app puts on it, so that the markers, route and camera can be read back. A
 * location fix is handed in through onMyLocationChange, as the device would.
 */
public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMyLocationChangeListener locationListener;
    private boolean myLocationEnabled;
    private LatLng cameraTarget;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** Hands a location fix to the app, as the device's location layer would. */
    public void onMyLocationChange(Location location) {
        if (myLocationEnabled && locationListener != null)
            locationListener.onMyLocationChange(location);
    }
}
