/*
 * Starts BackendServer with port 0, points the app at it through the ardwatalab.endpoint system
 * property, and runs SplashActivity on Robolectric's main looper. After 5 seconds of looper time,
 * the first activity the splash started is built from its intent and given 2 more seconds, then
 * its visible texts are printed, with hints in brackets for empty fields.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyneno.ardwatalab.backend.BackendServer
import com.cyneno.ardwatalab.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start (README): Robolectric stands for the phone. Runs the backend stand-in, launches
 * the launcher activity, lets it route on, and prints the visible texts of the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val backend = BackendServer.start(0)
        // Set before the splash is built so the app's networking uses this server.
        System.setProperty("ardwatalab.endpoint", backend.endpoint())
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Only the first started activity is followed; if none was started, the splash screen
        // itself is printed.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("Screen: " + activity.javaClass.simpleName)
        printTexts(activity.window.decorView)
        backend.stop()
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty()))
            // Text comes before hint; an empty field prints as its hint in brackets.
            println("  " + (if (view.text.isNotEmpty()) view.text else "[" + view.hint + "]"))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
