// Stand-in for Google Maps (com.google.android.gms.maps), whose served play-services-maps cannot
// draw here and is kept off the class path: only the members this app calls, with no drawing.
// Written in Java because the app overrides OnMapReadyCallback.onMapReady both with GoogleMap and
// with GoogleMap? (only a Java interface allows both), and javac runs before kotlinc here.
package com.google.android.gms.maps;

/** Receives the GoogleMap once SupportMapFragment.getMapAsync has one. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
