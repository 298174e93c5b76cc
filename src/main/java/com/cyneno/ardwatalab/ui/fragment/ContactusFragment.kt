/*
 * Sends a contact message built from four text fields to the server through Network.request. When
 * Preferences.isUser is true, the name, email and phone fields and their input layouts are
 * disabled and filled from the stored user, so only the message stays editable. Each tap on the
 * send button reads the current field text and starts a request, with a loading indicator that the
 * success and error callbacks both hide. On success only the message field is cleared, and the
 * toolbar title is set again on every resume.
 */
package com.cyneno.ardwatalab.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseFragment
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.MainActivity

class ContactusFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_connect_us

    override fun setUp(view: View) {
        // The fields are read when the button is tapped, so edits made after setUp are sent. The
        // values go out as typed, and blank fields are sent as empty strings.
        requireView().findViewById<AppCompatButton>(R.id.btn_send_message)
            .setOnClickListener {
                contactUs(
                    requireView().findViewById<AppCompatEditText>(R.id.et_user_name).text.toString(),
                    requireView().findViewById<AppCompatEditText>(R.id.et_user_email).text.toString(),
                    requireView().findViewById<AppCompatEditText>(R.id.et_user_phone).text.toString(),
                    requireView().findViewById<AppCompatEditText>(R.id.et_your_messages).text.toString()
                )
            }
        // Both the edit text and its TextInputLayout are disabled so the prefilled values cannot
        // be changed; if Preferences.user is null, the three fields stay disabled and empty.
        if (Preferences.isUser) {
            requireView().findViewById<AppCompatEditText>(R.id.et_user_name).isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.ti_user_name).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.et_user_email).isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.ti_user_email).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.et_user_phone).isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.ti_user_phone).isEnabled = false
            Preferences.user?.let {
                requireView().findViewById<AppCompatEditText>(R.id.et_user_name)
                    .setText(it.name)
                requireView().findViewById<AppCompatEditText>(R.id.et_user_email)
                    .setText(it.email)
                requireView().findViewById<AppCompatEditText>(R.id.et_user_phone)
                    .setText(it.phone)
            }
        }
        activity?.let { it.findViewById<FloatingActionButton>(R.id.fab).hide() }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitle(getString(R.string.menu_contact_us))
    }

    private fun contactUs(name: String, email: String, phone: String, message: String) {
        showLoading()
        Network.request(
            {
                provideApi
                    .contactUs(
                        name,
                        email,
                        phone,
                        message
                    )
            },
            {
                // Only the message is cleared, so the identity fields stay filled for another
                // message without retyping.
                requireView().findViewById<AppCompatEditText>(R.id.et_your_messages)
                    .text
                    ?.clear()

                hideLoading()
            },
            { error ->
                // On failure the message text is kept for a retry, and the error is shown.
                hideLoading()
                showErrorDialog({ it.dismiss() }, getString(R.string.someThingWrong), error.message, getString(R.string.dialog_ok))
            }
        )
    }

}
