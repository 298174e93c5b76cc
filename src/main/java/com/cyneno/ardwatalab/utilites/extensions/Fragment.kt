/*
 * Swaps this fragment into an activity container and tags it with its class's simple name. The
 * swap is skipped when a fragment with that tag is already visible. The tag is also used as the
 * back stack entry name when backStack is true.
 */
package com.cyneno.ardwatalab.utilites.extensions

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun Fragment.replace(context: AppCompatActivity, container: Int, backStack: Boolean = false) {

    val fragment =
        context.supportFragmentManager.findFragmentByTag(this.javaClass.simpleName)
    // Since the tag is only the class name, a second instance of the same class is ignored while
    // the first is visible, even if it has different arguments.
    if (fragment != null && fragment.isVisible) {
        Log.e("fragmentLogcat", "Visible")
    } else {
        Log.e("fragmentLogcat", "INVisible")
        val transaction = context.supportFragmentManager
            .beginTransaction()
        // With backStack set, pressing Back reverses this replacement.
        if (backStack)
            transaction.addToBackStack(this.javaClass.simpleName)
        transaction.replace(
            container,
            this,
            this.javaClass.simpleName

        ).commit()
    }
}

fun Fragment.isvisible(context: AppCompatActivity) {


}
