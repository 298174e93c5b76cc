/*
 * Runs the sign-in screen, where the user can log in, skip to the main screen, register or reset a
 * password. setUp reads an optional BadgeModel extra, wires the four buttons to onClick and
 * requests location, storage and camera permissions. A login tap goes through validation, then
 * login, which calls the API through Network.request. On success the returned user is stored in
 * Preferences and the user is routed by company and type. Every route that leaves the screen
 * clears it from the back stack, except register and forget-password.
 */
package com.cyneno.ardwatalab.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.firebase.iid.FirebaseInstanceId
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.BadgeModel
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.extensions.snack
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

@Suppress("DEPRECATION")
class LoginActivity : BaseActivity(), View.OnClickListener {

    override fun getToolbar(): Toolbar? = null

    override val enableBack: Boolean = false

    override val layoutId: Int = R.layout.activity_login

    override val hideInputType: Boolean = true

    override val isFullScreen: Boolean get() = false

    /**
     * Assigned only when the launching intent has an "extra" entry; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: BadgeModel

    companion object {
        /**
         * Builds an intent for MainActivity, not this activity, carrying the BadgeModel under the
         * same "extra" key that setUp reads.
         */
        fun getStartIntent(context: Context, data: BadgeModel): Intent {
            return Intent(context, MainActivity::class.java).apply {
                putExtra("extra", data)
            }
        }

        fun getStartIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    override fun setUp() {
        if (intent.hasExtra("extra")) {
            data = intent.getSerializableExtra("extra") as BadgeModel
        }
        btn_create_new_account.setOnClickListener(this)
        btn_forget_password.setOnClickListener(this)
        btn_log_in.setOnClickListener(this)
        btn_skip.setOnClickListener(this)

        // Dexter asks for all five permissions at once, every time setUp runs. Neither listener
        // callback acts on the result, so login does not wait for or depend on the grant.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    }
                }).check()
    }

    /**
     * Matches the clicked view by reference against the four buttons; any other view does nothing.
     */
    override fun onClick(p0: View?) {
        when (p0) {
            btn_create_new_account -> {
                startActivity<RegisterActivity>()
            }
            btn_forget_password -> {
                startActivity<ForgetPasswordActivity>()
            }

            btn_log_in -> {

                validation()

            }

            btn_skip -> {
                val pendingIntent = Intent(this, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK starts MainActivity as the root of a fresh task, so
                // Back cannot return to this screen after skipping.
                pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(pendingIntent)
            }
        }
    }

    /**
     * Checks fields in order and stops at the first empty one, so only one snackbar shows.
     * Example: both fields empty gives only the phone-number message.
     */
    private fun validation() {
        val nameStr: String = name_edit_text.text.toString()
        if (nameStr.isEmpty()) {
            val messageError = getString(R.string.message_error_phone_number)

            messageError.snack(container, R.font.cairo_regular)
            return
        }

        val passStr: String = et_password.text.toString()
        if (passStr.isEmpty()) {
            val messageError = getString(R.string.message_error_password)

            messageError.snack(container, R.font.cairo_regular)
            return
        }

        // The Firebase instance token may be null before registration completes; a fixed literal
        // is then sent so the API always gets a non-null deviceToken.
        var token = FirebaseInstanceId.getInstance().token
        val deviceToken = if (token != null) token else "ew;ngr;"
        login(
                phone = name_edit_text.text.toString(),
                password = et_password.text.toString(),
                deviceToken = deviceToken
        )
    }

    /**
     * The "android" platform string is sent with every login. showLoading is paired with
     * hideLoading on both the success and error paths.
     */
    private fun login(phone: String,
                      password: String,
                      deviceToken: String) {
        showLoading()
        Network.request(
                request = { provideApi.login(phone, password, deviceToken, "android") },
                success = { data ->
                    data.data?.let {
                        Preferences.user = it
                        // Routing: an empty company with type "contractor" opens
                        // UpdateClientActivity with the stored user. Every other case opens
                        // MainActivity.
                        if (it.company.isEmpty()) {
                            if (it.type == "contractor") {
                                startActivity<UpdateClientActivity>("userExtra" to Preferences.user)
                            } else {
                                startActivity<MainActivity>()
                            }
                        } else startActivity<MainActivity>()
                        // finishAffinity closes this activity and those below it in the task, so
                        // Back from the next screen exits instead of returning to login.
                        finishAffinity()
                    }
                    hideLoading()
                },
                error = {
                    hideLoading()
                    showErrorDialog(
                            confirm = LottieAlertDialog::dismiss,
                            description = it.message,
                            confirmText = getString(R.string.dialog_ok),
                            title = getString(R.string.someThingWrong)
                    )
                }
        )
    }
}
