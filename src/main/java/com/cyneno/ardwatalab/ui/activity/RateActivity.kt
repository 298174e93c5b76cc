/*
 * Shows a rating form for the Profile passed in the intent under "extra", prefilled from its
 * existing viewRate when there is one, and posts the rating only after the user ticks the swear
 * checkbox. setUp reads the profile and binds the views, onClick checks the checkbox, and postRate
 * sends the request through Network.request while the loading indicator shows. On success it goes
 * back to MainActivity, and on failure it shows an error dialog.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.profile.Profile
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_rate_user.*
import org.jetbrains.anko.intentFor

class RateActivity : BaseActivity(), View.OnClickListener {
    override val layoutId: Int
        get() = R.layout.activity_rate_user

    override val hideInputType: Boolean
        get() = true

    override val isFullScreen: Boolean
        get() = false

    override fun getToolbar(): Toolbar = toolbar_app

    override val enableBack: Boolean
        get() = true

    var model: Profile? = null

    override fun setUp() {
        // model stays null when no parcelable extra is present; every later use is null-safe, so
        // the form then shows no name and the button sends nothing.
        model = intent.getParcelableExtra("extra")

        chkb_swear_text.text = getString(R.string.text_swear, model?.name)

        // A previous rating fills the bar and the comment, so the user edits it rather than
        // starting over.
        model?.viewRate?.let {
            rb_user.rating = it.rate.toFloat()
            et_opinion.setText(it.comment)
        }

        tv_page_title.text = getString(R.string.txt_rate)

        btn_rate.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0) {
            btn_rate -> {

                if (chkb_swear_text.isChecked) {

                    model?.let {
                        // The rating goes out as a float string, e.g. three and a half stars
                        // becomes "3.5".
                        postRate(it.id.toString(), rb_user.rating.toString(), et_opinion.text.toString())
                    }

                } else {
                    getString(R.string.message_should_swear).snack(container, R.font.cairo_regular)
                }
            }
        }
    }

    private fun postRate(rateId: String, rate: String, comment: String) {
        showLoading()
        Network.request({
            // With no stored user, Preferences.user?.id.toString() yields the string "null".
            provideApi.postRate(rateId, Preferences.user?.id.toString(), rate, comment)
        }, {
            // CLEAR_TOP finishes the activities above an existing MainActivity, so this screen is
            // not left on the back stack.
            startActivity(intentFor<MainActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog({ dialog -> dialog.dismiss() },
                    getString(R.string.someThingWrong),
                    it.message,
                    getString(R.string.dialog_ok)
            )
        })
    }
}
