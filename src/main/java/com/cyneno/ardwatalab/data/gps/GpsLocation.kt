/*
 * Finds the device's position with the fused location provider and turns a given position into a
 * short address string. Construction builds one shared high-accuracy request and a settings
 * request from it, and installs a callback that forwards each fix to whatever Callback is set.
 * getCurrentLocation first checks the device's location settings, then starts updates only if they
 * pass, or asks the user to change them. Set the Callback before calling getCurrentLocation, or
 * fixes are dropped; getCompleteAddress works on its own with any Location.
 */
package com.cyneno.ardwatalab.data.gps

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import java.io.IOException
import java.util.Locale

class GpsLocation(private val context: Context) {
    private var fusedLocationClient: FusedLocationProviderClient
    private var locationRequest: LocationRequest
    private var locationCallback: LocationCallback
    /**
     * Request code sent with the settings dialog; the user's answer comes back to the hosting
     * activity's onActivityResult under this value.
     */
    private val REQUEST_CHECK_SETTINGS = 100
    private var mSettingsClient: SettingsClient? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private val UPDATE_INTERVAL_IN_MILLISECONDS = 10000L
    /**
     * Half of the normal interval, 10000 / 2 = 5000 ms, the shortest gap accepted between fixes.
     */
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
    /**
     * Receives forwarded fixes; while it is null, results are discarded.
     */
    var mCallback: Callback? = null

    init {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Placeholder so the non-null property is definitely assigned in init, since the compiler
        // cannot see the assignment inside createLocationCallback, which replaces it next.
        locationCallback = LocationCallback()
        mSettingsClient = LocationServices.getSettingsClient(context)
        createLocationCallback()
        // Must come before buildLocationSettingsRequest, which reads locationRequest.
        locationRequest = createLocationRequest()
        buildLocationSettingsRequest()
    }
    fun setCallback(callback: Callback) {
        mCallback = callback
    }
    fun buildLocationSettingsRequest() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        mLocationSettingsRequest = builder.build()
    }

    private fun createLocationRequest(): LocationRequest {
        // The request ends by itself after three fixes, so each getCurrentLocation call yields at
        // most three callbacks.
        val locationRequest = LocationRequest.create()
            .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
            .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setNumUpdates(3)

        return locationRequest
    }

    @SuppressLint("MissingPermission")
    fun getCurrentLocation() {
        // Needs context to be an Activity, because the listeners are bound to it and the
        // resolution dialog is started from it.
        mSettingsClient
            ?.checkLocationSettings(mLocationSettingsRequest)
            ?.addOnSuccessListener(context as Activity) {
                Log.i("TAGLocations", "All location settings are satisfied.")
                // Fixes are delivered on the Looper of the calling thread.
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback, Looper.myLooper()
                )
            }
            ?.addOnFailureListener(context) { e ->
                val statusCode = (e as ApiException).statusCode
                // Only these two status codes are acted on; any other status code is ignored.
                when (statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i(
                            "TAGLocations",
                            "Location settings are not satisfied. Attempting to upgrade location settings "
                        )
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            val rae = e as ResolvableApiException
                            // Shows the system dialog that lets the user enable the needed
                            // settings; this path does not start location updates itself.
                            rae.startResolutionForResult(context, REQUEST_CHECK_SETTINGS)
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.i("TAGLocations", "PendingIntent unable to execute request.")
                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        val errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings."
                        Log.e("TAGLocations", errorMessage)
                    }
                }
            }
    }

    fun createLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // lastLocation may be null and is passed on unchanged.
                mCallback?.onLocationResult(locationResult.lastLocation)
            }
        }
    }

    /**
     * Returns "locality , adminArea , countryName" of the first geocoder match, or the marker
     * string service_not_available or no_address_found, so callers must check for those markers.
     */
    fun getCompleteAddress(location: Location, lang: String): String {
        var strAdd = ""
        val geocoder = Geocoder(context, Locale(lang))
        var addresses: List<Address?> = emptyList()
        try {
            // Asks for at most one result; a null list from the platform is treated as empty.
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1) ?: emptyList()
        } catch (e: IOException) {
            Log.e("TAG", "service_not_available", e)
            strAdd = "service_not_available"
        }
        if (addresses.isEmpty()) {
            // Keeps the service_not_available marker when the lookup threw, since that case also
            // leaves the list empty.
            if (strAdd.isEmpty()) {
                strAdd = "no_address_found"
                Log.e("TAG", "no_address_found")
            }
        } else {
            val returnedAddress = addresses[0]
            val strReturnedAddress = StringBuilder()
            // Appends the first address once per entry; with at most one result this gives one
            // segment, such as "Paris , Île-de-France , France". Null fields appear as the text
            // null.
            for (i in addresses.indices) {
                strReturnedAddress.append(returnedAddress!!.locality).append(" , ").append(returnedAddress.adminArea).append(" , ").append(returnedAddress.countryName)
            }
            strAdd = strReturnedAddress.toString()
        }
        return strAdd
    }

    interface Callback {
        fun onLocationResult(location: Location?)
    }
}
