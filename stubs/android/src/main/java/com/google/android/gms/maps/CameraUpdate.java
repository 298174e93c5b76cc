// Stand-in for Google Maps (com.google.android.gms.maps), whose served play-services-maps cannot
// draw here and is kept off the class path: only the members this app calls, with no drawing.
// Written in Java because the app overrides OnMapReadyCallback.onMapReady both with GoogleMap and
// with GoogleMap? (only a Java interface allows both), and javac runs before kotlinc here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change to a map's camera, made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition current) {
        return change.apply(current);
    }
}
