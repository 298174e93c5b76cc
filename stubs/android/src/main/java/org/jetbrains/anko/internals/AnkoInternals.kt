// Stand-in for the Anko library (org.jetbrains.anko), which no registry reachable here serves:
// only the members this app calls. This file: AnkoInternals.createIntent, which intentFor and
// startActivity use.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    /** An explicit Intent for [clazz], with one extra per pair (see [fillIntentArguments]). */
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) fillIntentArguments(intent, params)
        return intent
    }

    /**
     * Puts each value under its key with the Intent.putExtra overload of its type. Lists go in as
     * the typed ArrayList extras (Parcelable, String, Integer, CharSequence) when all their
     * elements share such a type, otherwise as a Serializable. Anything else is refused.
     */
    @JvmStatic
    fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Byte -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Collection<*> -> putCollection(intent, key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException(
                    "Intent extra $key has wrong type ${value.javaClass.name}"
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun putCollection(intent: Intent, key: String, value: Collection<*>) {
        when {
            value.all { it is Parcelable } ->
                intent.putParcelableArrayListExtra(key, ArrayList(value as Collection<Parcelable>))
            value.all { it is String } ->
                intent.putStringArrayListExtra(key, ArrayList(value as Collection<String>))
            value.all { it is Int } ->
                intent.putIntegerArrayListExtra(key, ArrayList(value as Collection<Int>))
            value.all { it is CharSequence } ->
                intent.putCharSequenceArrayListExtra(key, ArrayList(value as Collection<CharSequence>))
            value.all { it == null || it is Serializable } ->
                intent.putExtra(key, value as? Serializable ?: ArrayList(value))
            else -> throw IllegalArgumentException(
                "Intent extra $key is a collection of unsupported element types"
            )
        }
    }
}
