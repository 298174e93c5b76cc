// Stand-in for the Lottie alert dialog library (com.labters.lottiealertdialoglibrary), which no
// registry reachable here serves: only the members this app calls. This file: the dialog types.
package com.labters.lottiealertdialoglibrary

/** The kinds of dialog the app builds; a loading dialog shows no buttons. */
object DialogTypes {
    const val TYPE_LOADING = 0
    const val TYPE_ERROR = 1
    const val TYPE_QUESTION = 2
    const val TYPE_WARNING = 3
    const val TYPE_SUCCESS = 4
}
