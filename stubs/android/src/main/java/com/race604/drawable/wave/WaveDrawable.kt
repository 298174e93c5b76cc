// Stand-in for the wave drawable library (com.race604.drawable.wave), which no registry reachable
// here serves: only the members this app calls. A plain wrapper: it draws the given drawable as
// it is and keeps the wave settings the app sets, without animating a wave.
package com.race604.drawable.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class WaveDrawable(context: Context, @DrawableRes imageRes: Int) : Drawable() {

    private val drawable: Drawable = ContextCompat.getDrawable(context, imageRes)
        ?: throw IllegalArgumentException("No drawable for resource $imageRes")

    private var indeterminate = false
    private var waveAmplitude = 0
    private var waveLength = 0
    private var waveSpeed = 0

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        invalidateSelf()
    }

    fun setWaveAmplitude(amplitude: Int) {
        waveAmplitude = amplitude
        invalidateSelf()
    }

    fun setWaveLength(length: Int) {
        waveLength = length
        invalidateSelf()
    }

    fun setWaveSpeed(speed: Int) {
        waveSpeed = speed
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        drawable.draw(canvas)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        drawable.bounds = bounds
    }

    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
