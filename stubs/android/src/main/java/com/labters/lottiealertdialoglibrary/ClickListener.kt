// Stand-in for the Lottie alert dialog library (com.labters.lottiealertdialoglibrary), which no
// registry reachable here serves: only the members this app calls. This file: the button listener.
package com.labters.lottiealertdialoglibrary

/** Called when a dialog button is clicked; the listener decides whether to dismiss [dialog]. */
interface ClickListener {
    fun onClick(dialog: LottieAlertDialog)
}
