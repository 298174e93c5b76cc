/*
 * Base fragment that inflates the layout a subclass supplies, builds a loading dialog that cannot
 * be cancelled, then passes the view to the subclass's setUp. It also gives subclasses the API
 * endpoints and helpers that build and show error, question, warning and success dialogs, each of
 * which passes its positive-button click to a caller lambda. Every helper overwrites the shared
 * alertDialog field, so that field refers only to the dialog built most recently. The loading
 * dialog lives in its own field, so showLoading and hideLoading work only after onViewCreated has
 * run.
 */
package com.cyneno.ardwatalab.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.networking.EndPoints
import com.cyneno.ardwatalab.data.networking.RetroClient

abstract class BaseFragment : Fragment() {

    /**
     * Obtained once, when the fragment instance is constructed, and shared by all calls a subclass
     * makes.
     */
    val provideApi: EndPoints = RetroClient.provideApi()
    private lateinit var alertDialog: LottieAlertDialog
    lateinit var loadingDialog: LottieAlertDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading dialog is built before setUp, so a subclass can call showLoading from setUp
        // without hitting an uninitialized lateinit property.
        loadingDialog = showLoadingDialog()
        setUp(view)
    }

    abstract fun setUp(view: View)
    fun showLoading() {
        loadingDialog.show()
    }

    fun hideLoading() {
        loadingDialog.dismiss()
    }

    /**
     * Despite the name, this only builds the dialog. Turning off cancelling stops the back key
     * from closing it while work is in progress.
     */
    private fun showLoadingDialog():LottieAlertDialog {
        alertDialog = LottieAlertDialog.Builder(requireContext(), DialogTypes.TYPE_LOADING)
            .setTitle(getString(R.string.loading))
            .setDescription(getString(R.string.pleaseWait))
            .build()
        alertDialog.setCancelable(false)
        return alertDialog
    }

      /**
       * The positive listener only passes the dialog to confirm, and this code never dismisses it,
       * so confirm decides what happens next. requireContext throws if the fragment is not
       * attached.
       */
      fun showErrorDialog(
        confirm:(LottieAlertDialog)-> Unit ,
        title:String, description:String ="", confirmText:String = getString(R.string.dialog_ok),

    ) {
        alertDialog = LottieAlertDialog.Builder(requireContext(), DialogTypes.TYPE_ERROR)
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
      * Unlike the other helpers, this one also adds a negative button with its own label and
      * colours.
      */
     fun showQuestionDialog(
         confirm:(LottieAlertDialog)-> Unit,
         title:String,
         content:String,
         confirmText:String = getString(R.string.dialog_ok),
         cancelText:String = getString(R.string.no)) {
        alertDialog = LottieAlertDialog.Builder(requireContext(), DialogTypes.TYPE_QUESTION)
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
            // The negative button only closes the dialog
            .setNegativeListener(object : ClickListener {
                override fun onClick(dialog: LottieAlertDialog) {
                    dialog.dismiss()
                }
            })
            .build()
        alertDialog.show()
    }


    /**
     * Works the same way as showErrorDialog, but uses the warning type, and the description has no
     * default value.
     */
    fun showWarningDialog(
        confirm:(LottieAlertDialog)-> Unit,
        title:String,
        description:String,
        confirmText:String = getString(R.string.dialog_ok),

    ) {

        alertDialog = LottieAlertDialog.Builder(requireContext(), DialogTypes.TYPE_WARNING)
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
     * The confirm label is always the dialog_ok string; callers cannot change it.
     */
    fun showSuccessDialog(
        confirm:(LottieAlertDialog)-> Unit,
        title:String,
        contentText:String) {
        alertDialog = LottieAlertDialog.Builder(requireContext(), DialogTypes.TYPE_SUCCESS)
            .setTitle(title)
            .setDescription(contentText)
            .setPositiveText(getString(R.string.dialog_ok))
            .setPositiveListener(object : ClickListener {
                override fun onClick(dialog: LottieAlertDialog) {
                    confirm(dialog)
                }
            })
            .build()

        alertDialog.show()
    }
    /**
     * This is read in onCreateView, so a subclass must be able to return it before its view
     * exists.
     */
    abstract val layoutId: Int

}
