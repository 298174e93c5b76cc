/*
 * Lets the user pick a place by panning a map, then returns it to the caller. Each time the camera
 * stops, its centre becomes the selection and is reverse-geocoded through GpsLocation into the
 * address label. On resume, a GPS fix is requested, and its callback moves the camera to the
 * current position at zoom 17. That move in turn fires the idle listener. Tapping the button
 * returns the address and the coordinates with RESULT_OK.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.gps.GpsLocation

@Suppress("DEPRECATION")
class MapActivity : BaseActivity(), OnMapReadyCallback, View.OnClickListener, GpsLocation.Callback {
    override fun getToolbar(): Toolbar? = findViewById(R.id.toolbar_app)

    override val enableBack: Boolean
        get() = true

    override val layoutId: Int
        get() = R.layout.activity_map_layout

    override val isFullScreen: Boolean get() = false

    override val hideInputType: Boolean
        get() = true


    companion object {

        fun getStartIntent(context: Context): Intent {
            return Intent(context, MapActivity::class.java)
        }

    }

    /**
     * The camera centre at the last idle event; null until the map has loaded and settled once.
     */
    private var midLatLng: LatLng? = null
    /**
     * Must be assigned in setUp before onResume calls into it, or the lateinit access throws.
     */
    private lateinit var newGpsLocation: GpsLocation
    private var googleMap: GoogleMap? = null

    override fun setUp() {

        findViewById<TextView>(R.id.tv_page_title).text = getString(R.string.txt_select_location)
        newGpsLocation = GpsLocation(this)
        val fragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        fragment?.getMapAsync(this)
        findViewById<Button>(R.id.btn_location).setOnClickListener(this)
    }

    /**
     * Ignores which view was clicked. Before the first camera-idle event midLatLng is null, so the
     * tap does nothing and the activity stays open.
     */
    override fun onClick(p0: View?) {

        midLatLng?.let {
            val data = Intent()
            val location = Location("")
            location.longitude = it.longitude
            location.latitude = it.latitude

            val adds = newGpsLocation.getCompleteAddress(location, "ar")

            data.putExtra("completeAddress", adds)
            // Coordinates are sent as strings built with string templates, so the caller must
            // parse "lat" and "lng" back to numbers.
            data.putExtra("lat", "${it.latitude}")
            data.putExtra("lng", "${it.longitude}")
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The callback is registered right after the request. The result arrives through
        // onLocationResult.
        newGpsLocation.getCurrentLocation()
        newGpsLocation.setCallback(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // Fires after every pan, zoom or programmatic move, including the GPS-driven one.
        // Selection and address therefore always track the visible centre.
        googleMap.setOnCameraIdleListener {
            midLatLng = googleMap.cameraPosition?.target
            midLatLng?.let { mLtLn ->
                val location = Location("")
                location.longitude = mLtLn.longitude
                location.latitude = mLtLn.latitude

                findViewById<TextView>(R.id.tv_address).text = newGpsLocation.getCompleteAddress(location, "ar")

            }
        }
    }

    override fun onLocationResult(location: Location?) {
        location?.let {
            val lng = LatLng(it.latitude, it.longitude)
            // Does nothing if the fix arrives before onMapReady has stored the map. Otherwise it
            // jumps to the point, then animates to zoom 17.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(lng))
            googleMap?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(lng).zoom(17f).build())
            )
        }
    }
}
