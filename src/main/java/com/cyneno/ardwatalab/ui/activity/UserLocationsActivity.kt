/*
 * Shows one location on a Google map, using the lat and lng extras that getStartIntent writes, and
 * marks it with an icon drawn from a custom layout. setUp stores the point in midLatLng and
 * requests the map asynchronously. onMapReady centres and zooms the camera there, then adds the
 * marker. A camera-idle listener later replaces midLatLng with the camera target whenever the
 * camera stops moving. The loading indicator is hidden after a fixed 1.5 seconds, whether or not
 * the map is ready by then.
 */
package com.cyneno.ardwatalab.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity

class UserLocationsActivity : BaseActivity(), OnMapReadyCallback {
    lateinit var map: GoogleMap
    /**
     * Holds the intent's point until the first camera-idle event. After that it tracks the camera
     * target.
     */
    var midLatLng: LatLng? = null


    override val layoutId: Int get() = R.layout.activity_user_location

    override fun getToolbar(): Toolbar?=findViewById(R.id.toolbar_app)

    override val hideInputType: Boolean get() = true
    override val enableBack: Boolean get() = true


    override fun setUp() {
        findViewById<TextView>(R.id.tv_page_title).text=getString(R.string.txt_ad_location)
        // Missing extras default to 0.0, so an intent without them centres the map at latitude 0,
        // longitude 0.
        val lat=intent.getDoubleExtra("lat",0.0)
        val lng=intent.getDoubleExtra("lng",0.0)
        midLatLng=LatLng(lat,lng)
        showLoading()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The loader hides after 1500 ms no matter when onMapReady runs.
        Handler().postDelayed({ hideLoading() }, 1500)
    }

    override val isFullScreen: Boolean get() = false

    override fun onMapReady(googleMap: GoogleMap?) {
        if(googleMap!=null) {
            map = googleMap

            // The instant move puts the camera on the point. The animation then zooms to level 17
            // around the same target.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(midLatLng))
            googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(midLatLng)

                        .zoom(17f) // Sets the zoom
                        .build()
                )
            )
            googleMap.setOnCameraIdleListener {
                midLatLng = googleMap.cameraPosition?.target
            }
            // This runs before any camera-idle event can change midLatLng, so the marker sits at
            // the point from the intent.
            createMarker(midLatLng!!)
        }
    }




    private fun createMarker(latLng: LatLng): Marker {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.custom_info_layout, null)
        return map.addMarker(
            MarkerOptions()
                .position(LatLng(latLng.latitude, latLng.longitude))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, view)))
        )
    }

    /**
     * Renders a detached view into a bitmap. The view is given wrap-content params and is measured
     * and laid out using the screen's pixel size. It is then drawn onto an ARGB_8888 canvas of its
     * measured width and height.
     */
    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay
            .getMetrics(displayMetrics)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth, view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    companion object {
        fun getStartIntent(context: Context, lat: Double, lng: Double): Intent {
            val intent = Intent(context, UserLocationsActivity::class.java)
            intent.putExtra("lat", lat)
            intent.putExtra("lng", lng)
            return intent
        }
    }
}
