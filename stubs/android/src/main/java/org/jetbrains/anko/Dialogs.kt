// Stand-in for the Anko library (org.jetbrains.anko), which no registry reachable here serves:
// only the members this app calls. This file: alert(message, title) { positiveButton(text) { } },
// built on android.app.AlertDialog.Builder.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * An alert builder with [message] and [title] set and [init] applied; call show() on the result.
 * The app passes its text first and "" second, so the first argument is the message.
 */
fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder.() -> Unit)? = null
): AlertBuilder {
    val builder = AlertBuilder(this)
    builder.message = message
    if (title != null) builder.title = title
    if (init != null) builder.init()
    return builder
}

class AlertBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence? = null
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var message: CharSequence? = null
        set(value) {
            field = value
            builder.setMessage(value)
        }

    /** A positive button labelled [buttonText]; a click hands the dialog to [onClicked]. */
    fun positiveButton(buttonText: CharSequence, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    /** Builds the dialog and shows it. */
    fun show(): AlertDialog = builder.show()
}
