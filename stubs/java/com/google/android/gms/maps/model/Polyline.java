package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for the Maps SDK's Polyline: a line kept on the map until it is removed. */
public final class Polyline {

    private final PolylineOptions options;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        owner.remove(this);
    }
}
