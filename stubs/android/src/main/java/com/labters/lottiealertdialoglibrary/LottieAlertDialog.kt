// Stand-in for the Lottie alert dialog library (com.labters.lottiealertdialoglibrary), which no
// registry reachable here serves: only the members this app calls. This file: the dialog and its
// Builder. It is a plain android.app.Dialog with views built in code (no animation): a title, a
// description, a progress spinner for the loading type, and the buttons that were set.
package com.labters.lottiealertdialoglibrary

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Builder.build turns each button's text, colours and listener into a ButtonSpec, or null when
 * neither its text nor its listener was set, and the views are made only in onCreate, when the
 * dialog is first shown. Buttons sit in one row, negative before positive; a button with no text
 * shows the platform's Cancel or OK, and one with no listener just dismisses the dialog.
 */
class LottieAlertDialog private constructor(
    context: Context,
    private val type: Int,
    private val title: String?,
    private val description: String?,
    private val positive: ButtonSpec?,
    private val negative: ButtonSpec?
) : android.app.Dialog(context) {

    /** One button as the Builder set it; colours are resource ids (0 = not set). */
    private class ButtonSpec(
        val text: String?,
        @ColorRes val textColor: Int,
        @ColorRes val buttonColor: Int,
        val listener: ClickListener?
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(buildContent())
    }

    private fun dp(value: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics
    ).toInt()

    private fun buildContent(): LinearLayout {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(dp(24), dp(20), dp(24), dp(16))

        if (type == DialogTypes.TYPE_LOADING) {
            val progress = ProgressBar(context)
            progress.isIndeterminate = true
            root.addView(progress, LinearLayout.LayoutParams(wrap, wrap))
        }

        val titleView = TextView(context)
        titleView.text = title ?: ""
        titleView.gravity = Gravity.CENTER
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        root.addView(titleView, LinearLayout.LayoutParams(match, wrap))

        val descriptionView = TextView(context)
        descriptionView.text = description ?: ""
        descriptionView.gravity = Gravity.CENTER
        descriptionView.setPadding(0, dp(8), 0, 0)
        root.addView(descriptionView, LinearLayout.LayoutParams(match, wrap))

        // A loading dialog never shows buttons; it is closed by the code that opened it.
        if (type != DialogTypes.TYPE_LOADING && (positive != null || negative != null)) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER
            row.setPadding(0, dp(16), 0, 0)
            negative?.let { row.addView(button(it, android.R.string.cancel), buttonParams()) }
            positive?.let { row.addView(button(it, android.R.string.ok), buttonParams()) }
            root.addView(row, LinearLayout.LayoutParams(match, wrap))
        }
        return root
    }

    private fun buttonParams() = LinearLayout.LayoutParams(0, wrap, 1f).apply {
        marginStart = dp(4)
        marginEnd = dp(4)
    }

    private fun button(spec: ButtonSpec, defaultText: Int): Button {
        val button = Button(context)
        button.text = spec.text ?: context.getString(defaultText)
        if (spec.textColor != 0) button.setTextColor(ContextCompat.getColor(context, spec.textColor))
        if (spec.buttonColor != 0) button.setBackgroundColor(ContextCompat.getColor(context, spec.buttonColor))
        button.setOnClickListener {
            // With no listener the button just closes the dialog.
            val listener = spec.listener
            if (listener != null) listener.onClick(this) else dismiss()
        }
        return button
    }

    class Builder(private val context: Context, private val type: Int) {
        private var title: String? = null
        private var description: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        @ColorRes private var positiveTextColor: Int = 0
        @ColorRes private var negativeTextColor: Int = 0
        @ColorRes private var negativeButtonColor: Int = 0
        private var positiveListener: ClickListener? = null
        private var negativeListener: ClickListener? = null

        fun setTitle(title: String?): Builder = apply { this.title = title }
        fun setDescription(description: String?): Builder = apply { this.description = description }
        fun setPositiveText(text: String?): Builder = apply { positiveText = text }
        fun setNegativeText(text: String?): Builder = apply { negativeText = text }
        fun setPositiveTextColor(@ColorRes color: Int): Builder = apply { positiveTextColor = color }
        fun setNegativeTextColor(@ColorRes color: Int): Builder = apply { negativeTextColor = color }
        fun setNegativeButtonColor(@ColorRes color: Int): Builder = apply { negativeButtonColor = color }
        fun setPositiveListener(listener: ClickListener?): Builder = apply { positiveListener = listener }
        fun setNegativeListener(listener: ClickListener?): Builder = apply { negativeListener = listener }

        /** A button appears when its text or its listener was set. */
        fun build(): LottieAlertDialog = LottieAlertDialog(
            context, type, title, description,
            if (positiveText != null || positiveListener != null)
                ButtonSpec(positiveText, positiveTextColor, 0, positiveListener) else null,
            if (negativeText != null || negativeListener != null)
                ButtonSpec(negativeText, negativeTextColor, negativeButtonColor, negativeListener) else null
        )
    }

    private companion object {
        const val match = ViewGroup.LayoutParams.MATCH_PARENT
        const val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
