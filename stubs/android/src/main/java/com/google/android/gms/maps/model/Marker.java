// Stand-in for Google Maps (com.google.android.gms.maps), whose served play-services-maps cannot
// draw here and is kept off the class path: only the members this app calls, with no drawing.
// Written in Java because the app overrides OnMapReadyCallback.onMapReady both with GoogleMap and
// with GoogleMap? (only a Java interface allows both), and javac runs before kotlinc here.
package com.google.android.gms.maps.model;

/** A marker added to a map by GoogleMap.addMarker; it is not drawn. */
public final class Marker {
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final BitmapDescriptor icon;

    /** Used by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.getPosition();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }
}
