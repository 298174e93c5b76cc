// Stand-in for Google Maps (com.google.android.gms.maps), whose served play-services-maps cannot
// draw here and is kept off the class path: only the members this app calls, with no drawing.
// Written in Java because the app overrides OnMapReadyCallback.onMapReady both with GoogleMap and
// with GoogleMap? (only a Java interface allows both), and javac runs before kotlinc here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * An undrawn map: it keeps its camera position and tells the camera-idle listener each time the
 * camera has been moved, as a real map does when the camera stops.
 */
public final class GoogleMap {
    /** Called when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f);
    private OnCameraIdleListener onCameraIdleListener;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Jumps the camera; the idle listener is called once it is there. */
    public void moveCamera(CameraUpdate update) {
        if (update == null) throw new NullPointerException("update must not be null");
        cameraPosition = update.applyTo(cameraPosition);
        cameraIdle();
    }

    /** Moves the camera (with no frames in between); the idle listener is called at the end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** A marker at the options' position; it is kept, not drawn. */
    public Marker addMarker(MarkerOptions options) {
        if (options == null) throw new NullPointerException("options must not be null");
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added so far (stand-in only: what a real map would draw). */
    public List<Marker> getMarkers() {
        return markers;
    }

    private void cameraIdle() {
        OnCameraIdleListener listener = onCameraIdleListener;
        if (listener != null) listener.onCameraIdle();
    }
}
