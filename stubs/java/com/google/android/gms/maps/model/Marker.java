package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's Marker: a marker kept on the map. It draws no info window. */
public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void showInfoWindow() {
    }
}
