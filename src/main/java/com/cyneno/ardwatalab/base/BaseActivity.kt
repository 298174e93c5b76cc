/*
 * Abstract activity base that subclasses configure through abstract members for layout,
 * full-screen mode, keyboard hiding, back navigation and toolbar. onCreate applies window flags
 * and hides the keyboard before super.onCreate, then builds the loading dialog, inflates layoutId,
 * calls setUp and finally configures the toolbar. The dialog helpers each build a
 * LottieAlertDialog and store it in the shared alertDialog field, so every new dialog replaces the
 * previous reference. The permission helpers treat devices below Android M as already granted, and
 * attachBaseContext swaps in a locale-adjusted context before any resources load.
 */
package com.cyneno.ardwatalab.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.networking.EndPoints
import com.cyneno.ardwatalab.data.networking.RetroClient
import com.cyneno.ardwatalab.utilites.LocaleManager

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, so calling showLoading or hideLoading before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingDialog: LottieAlertDialog
    private lateinit var alertDialog: LottieAlertDialog
    @get:LayoutRes
    public abstract val layoutId: Int
    protected abstract fun setUp()
    /**
     * Read once in onCreate, so changing these values later has no effect on the running activity.
     */
    abstract val isFullScreen: Boolean
    abstract val hideInputType: Boolean
    abstract val enableBack: Boolean
    abstract fun getToolbar(): Toolbar?
    val provideApi: EndPoints = RetroClient.provideApi()

    fun showLoading(){

        loadingDialog.show()
    }

    fun hideLoading(){

        loadingDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The window feature must be requested before any content is added, which is why this runs
        // ahead of setContentView.
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        // Nothing is focused yet at this point, so hideKeyboard falls back to a new View's window
        // token.
        if (hideInputType)
            hideKeyboard()

        super.onCreate(savedInstanceState)
        // Built before setContentView and setUp so that setUp can already call showLoading.
        loadingDialog = showLoadingDialog()
        setContentView(layoutId)
        // Runs after the layout is inflated, so subclasses can look up views here.
        setUp()
        if (getToolbar() != null)
            getToolbar()?.let { configureToolbar(it) }

    }

    // Lottie dialogs
    public fun showLoadingDialog(): LottieAlertDialog{
       alertDialog = LottieAlertDialog.Builder(this@BaseActivity, DialogTypes.TYPE_LOADING)
            .setTitle(getString(R.string.loading))
            .setDescription(getString(R.string.pleaseWait))
            .build()
        // With cancelling off, neither the back key nor an outside touch closes it, so only
        // hideLoading dismisses it.
        alertDialog.setCancelable(false)
        return alertDialog
    }


    /**
     * The positive listener only forwards the dialog to confirm and never dismisses it, so the
     * caller must dismiss it inside confirm.
     */
    fun showErrorDialog(
        confirm: (LottieAlertDialog) -> Unit,
        title: String, description: String = "",
        confirmText: String = getString(R.string.dialog_ok)
    ) {
        alertDialog = LottieAlertDialog.Builder(this, DialogTypes.TYPE_ERROR)
            .setTitle(title)
            .setDescription(description)
            .setPositiveText(confirmText)
            .setPositiveTextColor(R.color.white_color)
            .setPositiveListener(object : ClickListener {
                override fun onClick(dialog: LottieAlertDialog) {
                    confirm(dialog)
                }

            })
            .build()
        alertDialog.show()
    }

    /**
     * Unlike the other helpers, the negative button dismisses the dialog on its own, while the
     * positive button leaves dismissal to confirm.
     */
    fun showQuestionDialog(
        confirm: (LottieAlertDialog) -> Unit,
        title: String, content: String,
        confirmText: String = getString(R.string.dialog_ok),
        cancelText: String = getString(R.string.no)
    ) {

            alertDialog = LottieAlertDialog.Builder(this, DialogTypes.TYPE_QUESTION)
                .setTitle(title)
                .setDescription(content)
                .setPositiveText(confirmText)
                .setNegativeTextColor(R.color.white_color)
                .setPositiveListener(object : ClickListener {
                    override fun onClick(dialog: LottieAlertDialog) {
                        confirm(dialog)
                    }
                })
                .setNegativeText(cancelText)
                .setNegativeButtonColor(android.R.color.holo_red_light)
                .setNegativeTextColor(R.color.white_color)
                .setNegativeListener(object : ClickListener {
                    override fun onClick(dialog: LottieAlertDialog) {
                        dialog.dismiss()
                    }

                })
                .build()

            alertDialog.show()


    }

    fun showWarningDialog(
        confirm: (LottieAlertDialog) -> Unit,
        title: String, description: String,
        confirmText: String = getString(R.string.dialog_ok)
    ) {
        alertDialog = LottieAlertDialog.Builder(this, DialogTypes.TYPE_WARNING)
            .setTitle(title)
            .setDescription(description)
            .setPositiveText(confirmText)
            .setPositiveListener(object : ClickListener {
                override fun onClick(dialog: LottieAlertDialog) {
                    confirm(dialog)
                }
            })
            .build()
        alertDialog.show()
    }

    /**
     * contentText has no default, so a caller that omits title must pass contentText by name.
     */
    fun showSuccessDialog(
        confirm: (LottieAlertDialog) -> Unit,
        title: String = getString(R.string.doneSuccessfully), contentText: String
    ) {
        alertDialog = LottieAlertDialog.Builder(this, DialogTypes.TYPE_SUCCESS)
            .setTitle(title)
            .setDescription(contentText)
            .setPositiveText(getString(R.string.dialog_ok))
            .setPositiveListener(object : ClickListener {
                override fun onClick(dialog: LottieAlertDialog) {
                    confirm(dialog)
                }
            }).build()
        alertDialog.show()
    }

    private fun configureToolbar(toolbar: Toolbar) {
        this.setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        // The action bar title is cleared and title display is disabled, so the toolbar shows no
        // text even though it is given a title color.
        supportActionBar!!.title = null
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setTitle("")
            supportActionBar.setDisplayShowHomeEnabled(true)
            supportActionBar.setDisplayShowTitleEnabled(false)
            // When enableBack is true, an up arrow is shown that leads to onSupportNavigateUp.
            // Otherwise a menu icon is set, and the up affordance is turned off.
            if (enableBack) {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                toolbar.setNavigationIcon(R.mipmap.baseline_keyboard_arrow_right_white_36)
            } else {
                supportActionBar.setDisplayHomeAsUpEnabled(false)
                toolbar.setNavigationIcon(R.mipmap.baseline_menu_white_36)
            }

        }

    }


    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 requests an unconditional hide.
        imm.hideSoftInputFromWindow(
            (currentFocus ?: View(this)).windowToken,
            0
        )
    }

    /**
     * Maps the toolbar up arrow to a back press and returns true to mark the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * Runtime permissions exist only from API 23, so older devices count as granted. all() returns
     * true for an empty array.
     */
    protected fun hasPermissions(permissions: Array<String>): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else permissions.all {
            ContextCompat.checkSelfPermission(
                this,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Below API 23 this does nothing and no result callback arrives. Otherwise results come back
     * through onRequestPermissionsResult with requestCode.
     */
    protected fun requestPermissionsSafely(permissions: Array<String>, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode)
        }
    }


    /**
     * This runs before onCreate, so every getString call, including the dialog texts, resolves
     * against the context returned by LocaleManager.setLocale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))

    }

}
