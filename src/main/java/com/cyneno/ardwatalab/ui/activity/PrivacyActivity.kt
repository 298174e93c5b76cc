/*
 * Loads a text from the API into the page and shows it below a fixed title. setUp sets the title
 * and starts the request. Network.request gets the call, a result callback and an error callback,
 * and each callback hides the loading indicator that was shown before the call.
 */
package com.cyneno.ardwatalab.ui.activity

import androidx.appcompat.widget.Toolbar

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_privacy

    override val hideInputType: Boolean = true

    override val enableBack: Boolean = true

    override var isFullScreen: Boolean = false

    override fun getToolbar(): Toolbar? = toolbar_app

    override fun setUp() {
        tv_page_title.text = getString(R.string.txt_privacy_title)
        getTerms()

    }

    private fun getTerms() {
        showLoading()
        Network.request({
            provideApi.getTerms()
        }, {
            // A "fail" key shows the server message in a snackbar, or nothing if that message is
            // null.
            if (it.key == "fail") it.msg?.let { msg ->
                msg.snack(
                    container,
                    R.font.cairo_regular
                )
            } else {
                // Null data leaves the text view unchanged.
                it.data?.let { it1 ->
                    tv_about_app.text = it1
                }
            }
            hideLoading()
        }, {
            // The error callback shows the thrown error's message and must hide loading itself.
            it.message.snack(
                container,
                R.font.cairo_regular
            )
            hideLoading()
        })

    }
}
