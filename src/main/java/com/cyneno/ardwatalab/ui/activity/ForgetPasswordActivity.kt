/*
 * Lets a user request a password reset by email. The send button's click validates the text typed
 * into et_mobile, and only a non-empty, valid address reaches forgetPassword. That method shows
 * the loading indicator, sends the request through Network.request, and hides the indicator in
 * both the success and the failure callback. A response whose key equals "fail" in any letter case
 * shows its message; any other response shows a success dialog that, once dismissed, opens
 * ActivationCodeActivity with the whole response as "extra".
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.utilites.CommonUtils
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

class ForgetPasswordActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun getStartIntent(context: Context): Intent {
            return Intent(context, ForgetPasswordActivity::class.java)
        }
    }

    override var isFullScreen: Boolean = false

    override val layoutId: Int = R.layout.activity_forget_password

    override fun getToolbar(): Toolbar? {
        return findViewById(R.id.toolbar_app)
    }

    override val enableBack: Boolean
        get() = true

    override val hideInputType: Boolean
        get() = true

    override fun setUp() {
        btn_send_phone_num.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the send button; any other view falls
        // through with no effect.
        when (v) {
            btn_send_phone_num -> {
                val email = et_mobile.text.toString()
                when {
                    // The when branches are tried top-down, so emptiness is checked before format
                    // and a blank field gets its own message instead of the invalid-email one.
                    email.isEmpty() -> {
                        alert(getString(R.string.errorEnterEmail), "") {
                            positiveButton(getString(R.string.ok)) {
                                it.dismiss()
                            }
                        }.show()
                    }
                    !CommonUtils.isEmailValid(email) -> {
                        alert(getString(R.string.message_error_invlaid_email), "") {
                            positiveButton(getString(R.string.ok)) {
                                it.dismiss()
                            }
                        }.show()
                    }
                    else -> {
                        forgetPassword(email)
                    }
                }
            }
        }
    }

    private fun forgetPassword(email: String) {
        showLoading()
        Network.request({ provideApi.forgetPassword(email) },
                { response ->
                    response.run {
                        // The second argument ignores case, so "FAIL" or "Fail" also take this
                        // branch.
                        if (key.equals("fail", true)) {
                            // A null msg becomes an empty string, so the alert still shows, with
                            // no text.
                            alert(msg ?: "", "") {
                                positiveButton(getString(R.string.ok)) {
                                    it.dismiss()
                                }
                            }.show()
                        } else {
                            showSuccessDialog(
                                    {
                                        it.dismiss()
                                        // Passes the response object itself, so the next screen
                                        // receives what the server returned.
                                        startActivity(intentFor<ActivationCodeActivity>("extra" to response))
                                    }, getString(R.string.activation_code_has_been_sent), getString(R.string.review_your_mail)
                            )
                        }
                    }
                    // Runs right after either branch's dialog is shown, not after the user
                    // dismisses it.
                    hideLoading()
                },
                {
                    // Failure path: the exception's message is shown, and confirming the dialog
                    // closes this screen with finish().
                    showErrorDialog({
                        it.dismiss()
                        finish()
                    }, getString(R.string.someThingWrong), it.message
                            , getString(R.string.dialog_ok))
                    hideLoading()
                }
        )
    }

}
