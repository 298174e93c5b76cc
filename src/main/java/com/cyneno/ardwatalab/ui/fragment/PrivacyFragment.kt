/*
 * Fetches a text through provideApi.getTerms and shows it in tv_about_app, reusing the about-app
 * layout under a privacy title. onResume sets the host activity's title, and setUp starts the
 * request, sets the heading text and hides the activity's fab. A response whose key is "fail"
 * shows its msg in a snackbar instead of the text, and network errors show error.message.
 */
package com.cyneno.ardwatalab.ui.fragment

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseFragment
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.networking.baseRequest.ErrorModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.fragment_about_app.*

class PrivacyFragment : BaseFragment() {
    override val layoutId: Int = R.layout.fragment_about_app

    // Runs on every resume, so the title is set again after returning to this screen; the cast
    // throws ClassCastException if the host is not MainActivity.
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitle(getString(R.string.menu_policy))
    }

    override fun setUp(view: View) {
        getTerms()
        tv_verision_name.text = getString(R.string.txt_privacy_title)

        // activity!! throws if the fragment is detached when setUp runs.
        activity!!.findViewById<FloatingActionButton>(R.id.fab).hide()
    }

    private fun getTerms() {
        showLoading()
        Network.request({
            provideApi.getTerms()
        }, { model: BaseModel<String> ->
            if (model.key == "fail")
                // On a "fail" key only msg is used and data is ignored; a null msg shows nothing.
                model.msg?.let {
                    snack(it, container, R.font.cairo_regular, Snackbar.LENGTH_LONG)
                }
            else model.data?.let { data ->
                tv_about_app.text = data
            }
            // Reached on both branches, so loading ends whether the text or the message was shown.
            hideLoading()
        }, { error: ErrorModel ->
            hideLoading()
            snack(error.message, container, R.font.cairo_regular, Snackbar.LENGTH_LONG)
        })
    }

}
