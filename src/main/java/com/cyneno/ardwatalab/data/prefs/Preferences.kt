/*
 * Keeps session state in one private SharedPreferences file named "USER": display flags, the
 * chosen language, badge counts and the logged-in user. Each property reads with a fixed default
 * and writes through apply, which updates memory at once and saves to disk in the background. The
 * user is stored as a Gson JSON string, and isUser is derived from it. The file is opened on first
 * access to the object, so the shared context must be ready by then.
 */
package com.cyneno.ardwatalab.data.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.utilites.extensions.context

object Preferences {
    private const val sharePreferenceName = "USER"
    private val pref = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE)

    private const val notifications = "NOTIFICATIONS"
    private const val messages = "MESSAGES"
    private const val LANGUAGESELECTION = "LanguageSelected"
    private const val LANGUAGE = "Language"
    private const val USER = "User"
    /**
     * Public, unlike the other keys, so outside code can name these entries, for example a change
     * listener's key argument.
     */
    const val notificationsCount = "NOTIFICATION_COUNT"
    const val messagesCount = "MESSAGES_COUNT"



    var notificationShown: Boolean
        get() {
            return pref.getBoolean(notifications, false)
        }
        set(value) {
            pref.edit().putBoolean(notifications, value).apply()
        }

    var messageShown: Boolean
        get() {
            return pref.getBoolean(messages, false)
        }
        set(value) {
            pref.edit().putBoolean(messages, value).apply()
        }

    var languageSelection: Boolean
        get() {
            return pref.getBoolean(LANGUAGESELECTION, false)
        }
        set(value) {
            pref.edit().putBoolean(LANGUAGESELECTION, value).apply()
        }

    var language: String?
        get() {
            // Falls back to "ar" until a language is saved.
            return pref.getString(LANGUAGE, "ar")
        }
        set(value) {
            pref.edit().putString(LANGUAGE, value).apply()
        }


    var user: UserModel?
        get() {
            return Gson().fromJson(pref.getString(USER, ""), UserModel::class.java)
        }
        set(value) {
            // Setting null stores the JSON text "null", which Gson reads back as null, so isUser
            // becomes false.
            pref.edit().putString(USER, Gson().toJson(value)).apply()
        }

    val isUser: Boolean
        get() {
            return user != null
        }

    fun removeUser() {
        remove(USER)
    }

    private fun contains(key: String): Boolean {
        return pref.contains(key)
    }

    private fun remove(vararg key: String) {
        // Each key gets its own edit and apply, so a listener hears one change per key.
        for (s in key) pref.edit().remove(s).apply()
    }

    fun clear() {
        // Wipes every entry, including the language, the flags and the counts, not just the user.
        pref.edit().clear().apply()
    }

    fun registerOnPrefChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // the listener may stop firing.
        pref.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterOnPrefChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        pref.unregisterOnSharedPreferenceChangeListener(listener)
    }

    var showNotificationCount: Int
        get() {
            return pref.getInt(notificationsCount, 0)
        }
        set(value) {
            pref.edit().putInt(notificationsCount, value).apply()
        }

    var showMessagesCount: Int
        get() {
            return pref.getInt(messagesCount, 0)
        }
        set(value) {
            pref.edit().putInt(messagesCount, value).apply()
        }

}
