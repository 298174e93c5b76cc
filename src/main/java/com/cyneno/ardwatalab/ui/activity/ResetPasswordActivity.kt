/*
 * Lets the user set a new password after the forget-password step, using the ForgetPasswordModel
 * that getStartIntent packs into the intent. setUp must run before any click because model is
 * lateinit and is only assigned there. onClick checks the two password fields in a fixed order and
 * shows only the first failing message. When all checks pass it shows loading and calls
 * resetPassword, which on success opens the login screen and closes the task behind it.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.ForgetPasswordModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity(), View.OnClickListener {

    override val layoutId: Int
        get() = R.layout.activity_reset_password

    override val hideInputType: Boolean
        get() = true

    override val isFullScreen: Boolean
        get() = false

    override fun getToolbar(): Toolbar? = toolbar_app

    override val enableBack: Boolean
        get() = true


    // The key "extra" must match the one setUp reads, or the cast there fails.
    companion object {
        fun getStartIntent(context: Context, model: ForgetPasswordModel): Intent {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("extra", model)
            return intent
        }
    }

    lateinit var model: ForgetPasswordModel

    override fun setUp() {
        // The cast throws if the extra is missing or of another type, since model is non-null.
        model = intent.getSerializableExtra("extra") as ForgetPasswordModel
        btn_send_phone_num.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0) {
            btn_send_phone_num -> {

                // Only the first failing branch runs; e.g. password "abc" with an empty
                // confirmation shows the confirm-password message, not the mismatch one.
                when {
                    et_password.text.toString().isEmpty() -> {
                        getString(R.string.message_error_password).snack(container, R.font.cairo_regular)
                    }

                    et_confirm_password.text.toString().isEmpty() -> {
                        getString(R.string.message_error_confirm_password).snack(container, R.font.cairo_regular)
                    }

                    // The comparison is exact, so case or trailing spaces count as a mismatch.
                    et_password.text.toString() != et_confirm_password.text.toString() -> {
                        getString(R.string.message_error_mismatach_password).snack(container, R.font.cairo_regular)
                    }

                    else -> {
                        // Loading is shown here rather than inside resetPassword, so both of its
                        // callbacks rely on this call to have shown it before they hide it.
                        showLoading()
                        resetPassword(model.user_id.toString(), et_password.text.toString())
                    }
                }
            }
        }
    }

    private fun resetPassword(userId: String, password: String) {
        Network.request({
            provideApi.resetPassword(userId, password)
        }, {
            startActivity(LoginActivity.getStartIntent(this))
            // finishAffinity closes this activity and those below it in the task, so pressing back
            // on the login screen does not return to the reset flow.
            finishAffinity()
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
