/*
 * Robolectric tests of the order in which the complete-register and update screens validate their
 * fields, and of CommonUtils.isEmailValid. Each step presses the button with exactly one field
 * missing or wrong, expects that field's message and then fixes it, so the sequence pins the order
 * of the checks. Most refusals are expected in a dialog whose first two texts are the validation
 * title and the message; the phone-format errors are expected as snackbars in the screen.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.ui.activity.CompleteRegisterActivity
import com.cyneno.ardwatalab.ui.activity.ProfileActivity
import com.cyneno.ardwatalab.ui.activity.UpdateClientActivity
import com.cyneno.ardwatalab.utilites.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class AccountRulesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /** Presses [button] and expects [message] in a validation dialog, or with [snackbar] in the screen. */
    private fun Activity.refuses(button: Int, message: Int, snackbar: Boolean = false) {
        // An earlier snackbar runs out first: one queued behind it is held only weakly, and a GC can drop it.
        if (snackbar) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // The press happens after any earlier snackbar has run out, so the new one is shown at
        // once.
        findViewById<View>(button).performClick()
        val text = getString(message)
        // Moves the looper on 500 ms at a time so the snackbar queue and its show animation
        // advance, until the text is anywhere in the window.
        if (snackbar) waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            text in textsIn(window.decorView)
        } else {
            val dialog = ShadowDialog.getLatestDialog()
            // take(2) ignores any texts after the title and message, such as the dialog's buttons.
            assertEquals(listOf(getString(R.string.validationError), text), textsIn(dialog.window!!.decorView).take(2))
            // Dismissed so the next press reaches the screen and the next dialog found is a new
            // one.
            dialog.dismiss()
        }
    }

    /** Presses [button] and answers the pick it starts with [data]. */
    private fun Activity.picked(button: Int, data: Intent) {
        findViewById<View>(button).performClick()
        // Answers the request the press queued with RESULT_OK and the given data, without ever
        // starting the picker screen.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun completeRegisterChecksEachFieldInOrder() {
        val intent = CompleteRegisterActivity.getStartIntent(app, "7")
        val screen = Robolectric.buildActivity(CompleteRegisterActivity::class.java, intent).setup().get()
        screen.refuses(R.id.btnRegister, R.string.message_error_enter_company_namr)
        screen.type(R.id.et_company_name, "Omar Build")
        screen.refuses(R.id.btnRegister, R.string.message_error_enter_experience)
        screen.type(R.id.et_experience, "5")
        screen.refuses(R.id.btnRegister, R.string.message_error_enter_address)
        screen.type(R.id.et_address, "Olaya")
        screen.refuses(R.id.btnRegister, R.string.message_error_enter_provider_phone)
        screen.type(R.id.et_mobile, "0912345678")
        // "0912345678" has ten digits yet is refused with the wrong-phone message, while the
        // nine-digit "051234567" gets the should-be-10 message.
        screen.refuses(R.id.btnRegister, R.string.message_error_phone_wrong, snackbar = true)
        screen.type(R.id.et_mobile, "051234567")
        screen.refuses(R.id.btnRegister, R.string.message_error_phone_should_be_10, snackbar = true)
        screen.type(R.id.et_mobile, "0112345678")
        screen.refuses(R.id.btnRegister, R.string.message_error_enter_category)
        val subs = arrayListOf(CategoriesModel("101", "Cement"), CategoriesModel("102", "Steel"))
        // The picked category brings two sub-categories, which fill rv_sub_jobs for selection.
        screen.picked(R.id.btnCategory, Intent().putExtra("extra", CategoriesModel("1", "Building materials", subcategories = subs)))
        screen.refuses(R.id.btnRegister, R.string.message_error_select_sub_category)
        val cement = screen.findViewById<RecyclerView>(R.id.rv_sub_jobs).row("Cement")
        cement.performClick()
        // A second click toggles Cement off again, so the sub-category check still fails.
        cement.performClick()
        screen.refuses(R.id.btnRegister, R.string.message_error_select_sub_category)
        cement.performClick()
        // With Cement selected by the third click, the description is the last check reached.
        screen.refuses(R.id.btnRegister, R.string.message_error_enter_description)
    }

    @Test
    fun updateDataChecksEachFieldInOrderForAContractor() {
        val me = signUp("Omar", "0500000002", type = "contractor")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("extra", me.id.toString())).setup().get()
        waitUntil { profile.findViewById<TextView>(R.id.tvUserName).text.isNotEmpty() }
        profile.findViewById<View>(R.id.btnEditProfile).performClick()
        // The update screen is built from the intent the profile's edit button started.
        val screen = Robolectric.buildActivity(UpdateClientActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { screen.findViewById<TextView>(R.id.et_user_name).text.isNotEmpty() }

        // The name field was filled from the profile, so it is cleared to reach the empty-name
        // check.
        screen.type(R.id.et_user_name, "")
        screen.refuses(R.id.btn_update, R.string.message_error_user_name_empty)
        screen.type(R.id.et_user_name, "Omar")
        screen.type(R.id.et_user_email, "")
        screen.refuses(R.id.btn_update, R.string.message_error_email_empty)
        screen.type(R.id.et_user_email, "omar@example.com")
        // For a contractor, the company name is checked right after the email.
        screen.refuses(R.id.btn_update, R.string.message_error_enter_company_namr)
        screen.type(R.id.et_company_name, "Omar Build")
        screen.refuses(R.id.btn_update, R.string.message_error_enter_experience)
        screen.type(R.id.et_experience, "5")
        screen.refuses(R.id.btn_update, R.string.message_error_enter_address)
        screen.type(R.id.et_address, "Olaya")
        screen.type(R.id.et_user_phone, "")
        screen.refuses(R.id.btn_update, R.string.message_error_enter_provider_phone)
        screen.type(R.id.et_user_phone, "0500000002")
        screen.refuses(R.id.btn_update, R.string.message_error_enter_category)
        // This category has no sub-categories, so the sub-category must come from a separate pick.
        screen.picked(R.id.btnCategory, Intent().putExtra("extra", CategoriesModel("1", "Building materials")))
        screen.refuses(R.id.btn_update, R.string.message_error_select_sub_category)
        // The sub-category screen answers under "extraSelectedCats" with the selected list.
        screen.picked(R.id.btnSubCategory, Intent().putParcelableArrayListExtra("extraSelectedCats", arrayListOf(CategoriesModel("101", "Cement"))))
        screen.refuses(R.id.btn_update, R.string.message_error_enter_description)
    }

    @Test
    fun isEmailValidAcceptsAddressesAndRefusesTheRest() {
        listOf("a@b.co", "first.last+tag@sub.example.org", "USER_1@example.com").forEach {
            // The address is the assertion message, so a failure names the input that was wrongly
            // judged.
            assertTrue(it, CommonUtils.isEmailValid(it))
        }
        listOf("", "plain", "a@b", "a b@example.com", "@example.com", "a@.com", "a@@example.com").forEach {
            assertTrue(it, !CommonUtils.isEmailValid(it))
        }
    }
}
