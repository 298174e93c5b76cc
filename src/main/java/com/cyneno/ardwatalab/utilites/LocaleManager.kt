package com.cyneno.ardwatalab.utilites

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleManager {

    // The store and key behind Preferences.language. They are read through the given context
    // because this runs from attachBaseContext, where Preferences, which reaches its store
    // through Applications.instance, may not be usable yet.
    private const val sharePreferenceName = "USER"
    private const val LANGUAGE = "Language"

    /**
     * Returns a context whose resources use the chosen language, "ar" while none is stored.
     */
    fun setLocale(context: Context): Context {
        val language = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE)
            .getString(LANGUAGE, "ar") ?: "ar"
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(language))
        return context.createConfigurationContext(config)
    }
}
