// Stand-in for Google Maps (com.google.android.gms.maps), whose served play-services-maps cannot
// draw here and is kept off the class path: only the members this app calls, with no drawing.
// Written in Java because the app overrides OnMapReadyCallback.onMapReady both with GoogleMap and
// with GoogleMap? (only a Java interface allows both), and javac runs before kotlinc here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the camera's target to latLng, keeping its zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate(current -> new CameraPosition(latLng, current.zoom));
    }

    /** Moves the camera to cameraPosition. */
    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        if (cameraPosition == null) throw new NullPointerException("cameraPosition must not be null");
        return new CameraUpdate(current -> cameraPosition);
    }
}
