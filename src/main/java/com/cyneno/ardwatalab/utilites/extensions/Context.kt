package com.cyneno.ardwatalab.utilites.extensions

import android.content.Context

/**
 * The application context, read on each access; like getContext(), it throws until
 * Applications.onCreate has run. Kept in its own file because its getter has the same JVM name
 * as getContext().
 */
val context: Context
    get() = getContext()
