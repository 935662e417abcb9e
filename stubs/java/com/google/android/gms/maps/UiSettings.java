package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's UiSettings. */
public final class UiSettings {

    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
