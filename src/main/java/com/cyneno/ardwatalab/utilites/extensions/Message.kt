package com.cyneno.ardwatalab.utilites.extensions

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the string in a long Snackbar whose text uses the given font resource.
 */
fun String.snack(view: View, font: Int) {
    snack(this, view, font, Snackbar.LENGTH_LONG)
}

/**
 * duration is one of the Snackbar.LENGTH_ values; 0 is LENGTH_LONG. The view only anchors the
 * Snackbar, which finds a suitable parent above it.
 */
fun snack(msg: String, view: View, font: Int, duration: Int) {
    val snackbar = Snackbar.make(view, msg, duration)
    val textView =
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
    textView.typeface = ResourcesCompat.getFont(view.context, font)
    snackbar.show()
}

fun String.showInToast(activity: AppCompatActivity) {
    Toast.makeText(activity, this, Toast.LENGTH_SHORT).show()
}
