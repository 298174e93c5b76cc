/*
 * Shows the app's about text fetched from the server with a fixed version label, and hides the
 * host activity's floating action button. setUp starts the request at once and shows a loading
 * indicator, which both the success and the error callbacks of Network.request hide again. A
 * response whose key is "fail" shows its msg as a snackbar in the container instead of filling the
 * text view.
 */
package com.cyneno.ardwatalab.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseFragment
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.utilites.extensions.snack

class AboutFragment : BaseFragment() {
    override val layoutId: Int = R.layout.fragment_about_app

    override fun setUp(view: View) {
        getCats()
        // The version shown is this literal string, not a value read from the build.
        requireView().findViewById<AppCompatTextView>(R.id.tv_verision_name).text = "1.0.0"
        activity?.let { it.findViewById<FloatingActionButton>(R.id.fab).hide() }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitle(getString(R.string.menu_about_app))
    }


    private fun getCats() {
        showLoading()
        Network.request(
                {
                    provideApi
                            .getAboutUs()
                },
                {
                    // Only the key "fail" counts as a rejection; any other key is handled as
                    // success, and a null msg or null data leaves the screen as it is.
                    if (it.key == "fail") {
                        it.msg?.let { it1 ->
                            it1.snack(
                                requireView().findViewById<ConstraintLayout>(R.id.container),
                                R.font.cairo_regular
                            )
                        }
                    } else {
                        it.data?.let { it1 ->
                            requireView().findViewById<AppCompatTextView>(R.id.tv_about_app).text = it1
                        }
                    }
                    // Runs after either branch, so the loader closes whether the text was set or a
                    // snackbar was shown.
                    hideLoading()
                },
                {
                    it.message.snack(
                        requireView().findViewById<ConstraintLayout>(R.id.container),
                        R.font.cairo_regular
                    )
                    hideLoading()
                }

        )
    }
}
