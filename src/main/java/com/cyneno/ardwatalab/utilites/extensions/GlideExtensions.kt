/*
 * Loads an image from a string URL or a Uri into the receiver with Glide, showing the placeHolder
 * resource until the image arrives. The receiver must be an ImageView, or the cast throws
 * ClassCastException.
 */
package com.cyneno.ardwatalab.utilites.extensions

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

fun View.load(url: String, placeHolder: Int) {
    Glide.with(context).load(url).placeholder(placeHolder).into(this as ImageView)
}

fun View.load(url: Uri, placeHolder: Int) {
    Glide.with(context).load(url).placeholder(placeHolder).into(this as ImageView)
}
