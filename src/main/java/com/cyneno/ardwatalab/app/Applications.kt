/*
 * Publishes the running Application through a static field that is assigned when onCreate runs.
 */
package com.cyneno.ardwatalab.app

import android.app.Application

class Applications:Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this

    }

    companion object {
        lateinit var instance: Applications
            private set
    }

}
