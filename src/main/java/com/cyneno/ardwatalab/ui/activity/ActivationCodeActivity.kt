/*
 * Screen for entering a verification code during a password reset. setUp reads the
 * ForgetPasswordModel passed by the previous screen and wires the send button. A click validates
 * the field and then calls checkCode with the model's user_id and the typed code. A "success"
 * reply opens ResetPasswordActivity with the response. Any other reply shows a dialog that closes
 * this screen, and a request failure shows a dialog that leaves it open for another try.
 */
package com.cyneno.ardwatalab.ui.activity

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.ForgetPasswordModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_verification_code.*

class ActivationCodeActivity : BaseActivity(), View.OnClickListener {


    // Filled once in setUp from the launching intent, then read on each send.
    var model: ForgetPasswordModel? = null

    override val layoutId: Int get() = R.layout.activity_verification_code

    override val isFullScreen: Boolean get() = false

    override val hideInputType: Boolean get() = true

    override val enableBack: Boolean get() = true

    override fun getToolbar(): Toolbar? = findViewById(R.id.toolbar_app)

    override fun setUp() {
        // The non-null cast throws if the extra is missing or of another type, so this screen must
        // be started with a ForgetPasswordModel under "extra".
        model = intent.getSerializableExtra("extra") as ForgetPasswordModel

        btn_send_phone_num.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v) {
            btn_send_phone_num -> {
                // Whitespace-only input counts as empty and only shows a snackbar. Otherwise the
                // untrimmed text is sent.
                if (et_code.text.toString().trim().isEmpty())
                    getString(R.string.enterCode).snack(container, R.font.cairo_regular)
                else
                    activationCode(
                        userId = model?.user_id.toString(),
                        code = et_code.text.toString()
                    )

            }

        }
    }

    //<editor-fold desc="//  activation Code ">
    private fun activationCode(userId: String, code: String) {
        showLoading()
        Network.request(
            { provideApi.checkCode(userId, code) },
            {
                // Only the exact key "success" advances, and the whole response is passed on to
                // the reset screen.
                if (it.key == "success") {

                    startActivity(
                        ResetPasswordActivity.getStartIntent(
                            context = this,
                            model = it
                        )
                    )
                } else
                    showErrorDialog(
                        {
                            // Dismissing and then finishing means a rejected code returns the user
                            // to the previous screen rather than letting them retry here.
                            it.dismiss()
                            finish()

                        }, getString(R.string.someThingWrong),
                        it.msg ?: "",
                        getString(R.string.dialog_ok)

                    )
                // Runs after either branch, so the loader hides once the reply is handled.
                hideLoading()
            },
            {
                // On failure the loader hides first. The dialog only dismisses, so the activity
                // stays open and the user can send again.
                hideLoading()
                showErrorDialog(
                    {
                        it.dismiss()
                    }, getString(R.string.someThingWrong),
                    it.message,
                    getString(R.string.dialog_ok)

                )
            }
        )
    }
    //</editor-fold>

}
