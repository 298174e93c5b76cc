/*
 * Builds a borderless, centered loading dialog and fills its image view with an animated wave
 * drawn over the app logo. The layout passed in must contain an image view with id ivWaveLoading.
 * A second helper reads a string resource in Arabic whatever the device language is, using the
 * application context from getContext in Extensions.kt.
 */
package com.cyneno.ardwatalab.utilites.extensions

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import com.cyneno.ardwatalab.R
import com.race604.drawable.wave.WaveDrawable
import java.util.Locale

fun Context.loadingDialog(resLayout: Int, cancelable: Boolean = false): AppCompatDialog {
    val dialog = AppCompatDialog(this)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.CENTER)
    }
    dialog.setContentView(resLayout)
    dialog.setCancelable(cancelable)
    // Awesome Loading Begin
    val drawable = WaveDrawable(this, R.drawable.ic_app_logo_with_out_title)
    // The !! throws NullPointerException if resLayout has no ivWaveLoading view, and
    // setContentView must run first because findViewById only searches the content already set.
    val waveLoadingView: AppCompatImageView = dialog.findViewById(R.id.ivWaveLoading)!!
    waveLoadingView.setImageDrawable(drawable)
    drawable.setIndeterminate(true)
    drawable.setWaveAmplitude(30)
    drawable.setWaveLength(70)
    drawable.setWaveSpeed(65)
    // Awesome Loading End
    return dialog
}

fun getStringByLocal(id: Int): String {
    // The configuration is copied before setLocale, so only the derived context sees Arabic and
    // the app's own configuration is left as it was.
    val config: Configuration = Configuration(getContext().resources.configuration)
    config.setLocale(Locale("ar"))
    return getContext().createConfigurationContext(config).resources.getString(id)
}
