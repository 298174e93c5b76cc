/*
 * Tests the rules beneath the screens: how Network.request passes a Retrofit response or a thrown
 * error to its success or failure callback, how Preferences keeps and clears the signed-in user,
 * and the order in which login and register check their fields. outcome gathers what the two
 * callbacks receive into a pair. snackAfterClick clicks a button and then polls the window for the
 * expected snackbar text, so each register step fills in one more field and expects the next
 * message.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.cyneno.ardwatalab.data.model.BaseModel
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.data.model.request.CityRequest
import com.cyneno.ardwatalab.data.networking.RetroClient
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.LoginActivity
import com.cyneno.ardwatalab.ui.activity.RegisterActivity
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.io.IOException
import java.time.Duration

class AuthRulesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)

    /** What Network.request hands on: the success model or the error message (both null when it calls neither). */
    private fun <T> outcome(request: suspend () -> Response<T>): Pair<T?, String?> {
        var model: T? = null
        var message: String? = null
        // The callbacks write the two locals, which are read only after the job completes.
        val job = Network.request(request, { model = it }, { message = it.message })
        waitUntil { job.isCompleted }
        return model to message
    }

    private fun snackAfterClick(a: Activity, button: Int, message: Int) {
        // An earlier snackbar runs out first: one queued behind it is held only weakly, and a GC can drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        a.findViewById<View>(button).performClick()
        // At most 50 polls of 100 ms each, 5 seconds of looper time, before the test fails.
        repeat(50) {
            if (str(message) in textsIn(a.window.decorView)) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The failure message lists every text on screen, which shows which rule fired instead.
        fail("no snackbar \"${str(message)}\" in ${textsIn(a.window.decorView)}")
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    @Test
    fun networkRequestHandsOnSuccessFailAndHttpErrors() {
        val api = RetroClient.provideApi()
        val terms = outcome { api.getTerms() }
        // A successful call returns the model, whose data matches what the backend serves for
        // terms, and no message.
        assertEquals(api("terms").get("data").asString, terms.first!!.data)
        assertNull(terms.second)

        val refused = outcome { api.login("0599999999", "secret1", "", "android") }
        // A refused login gives the backend's message and no model.
        assertEquals(null to "No account has this phone number", refused)

        val otherEnvelope = outcome { api.forgetPassword("nobody@example.com") }
        // A different refusal, from forgetPassword, still arrives as a model with key "fail"
        // rather than as an error message.
        assertEquals("fail", otherEnvelope.first!!.key)

        // Points a new client at a path the backend doesn't serve; the 404's message becomes the
        // error text.
        System.setProperty("ardwatalab.endpoint", backend.endpoint() + "gone/")
        val missing = outcome { RetroClient.provideApi().getTerms() }
        assertEquals(null to "No such path: /api/gone/terms", missing)

        // A 500 with an empty body calls neither callback, so both values stay null.
        assertEquals(null to null, outcome { Response.error<BaseModel<String>>(500, "".toResponseBody()) })
    }

    @Test
    fun networkRequestTurnsThrownErrorsIntoMessages() {
        // Thrown errors are mapped by type: IOException to a connection message,
        // IllegalStateException to an unexpected-response message, any other Exception to server
        // unreachable.
        assertEquals(str(R.string.common_check_connection), outcome<Any> { throw IOException("offline") }.second)
        assertEquals(str(R.string.common_unexpected_response), outcome<Any> { throw IllegalStateException("bad json") }.second)
        assertEquals(str(R.string.common_server_unreachable), outcome<Any> { throw Exception("other") }.second)
    }

    @Test
    fun preferencesKeepTheSignedInUser() {
        val user = UserModel(7, "Sara", "sara@example.com", "0500000007", "http://img/7.png", "contractor", "Sara Co", "3")
        // Reading the user back gives an equal model, and isUser follows whether one is set.
        Preferences.user = user
        assertEquals(user, Preferences.user)
        assertTrue(Preferences.isUser)
        Preferences.user = null
        assertFalse(Preferences.isUser)
        Preferences.user = user
        // removeUser clears the user just as assigning null does.
        Preferences.removeUser()
        assertNull(Preferences.user)
    }

    @Test
    fun logInChecksPhoneThenPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // An empty phone is reported before the password is checked.
        snackAfterClick(login, R.id.btn_log_in, R.string.message_error_phone_number)
        type(login, R.id.name_edit_text, "0500000001")
        snackAfterClick(login, R.id.btn_log_in, R.string.message_error_password)
        assertNull(Preferences.user)
    }

    @Test
    fun registerChecksEachFieldInOrder() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val go = R.id.btn_register
        // Each click reports only the first failing rule, so filling one field at a time walks
        // through them in order.
        snackAfterClick(reg, go, R.string.message_error_user_name_empty)
        type(reg, R.id.et_user_name, "Mona")
        snackAfterClick(reg, go, R.string.message_error_email_empty)
        // An address without "@" is rejected as invalid, not as empty.
        type(reg, R.id.et_user_email, "mona.example.com")
        snackAfterClick(reg, go, R.string.message_error_invlaid_email)
        type(reg, R.id.et_user_email, "mona@example.com")
        snackAfterClick(reg, go, R.string.message_error_phone_empty)
        type(reg, R.id.et_user_phone, "0912345678")
        // A 10-digit number starting 09 is rejected as wrong, while the 9-digit 051234567 then
        // fails the length rule.
        snackAfterClick(reg, go, R.string.message_error_phone_wrong)
        type(reg, R.id.et_user_phone, "051234567")
        snackAfterClick(reg, go, R.string.message_error_phone_should_be_10)
        type(reg, R.id.et_user_phone, "0512345678")
        snackAfterClick(reg, go, R.string.message_error_select_country)

        reg.findViewById<View>(R.id.btnCountry).performClick()
        val country = shadowOf(reg).nextStartedActivityForResult.intent
        // The picker is skipped: its result is passed straight in as a CategoriesModel under
        // "extra".
        shadowOf(reg).receiveResult(country, Activity.RESULT_OK, Intent().putExtra("extra", CategoriesModel("1", "Saudi Arabia")))
        snackAfterClick(reg, go, R.string.message_error_select_city)
        reg.findViewById<View>(R.id.btnCity).performClick()
        val city = shadowOf(reg).nextStartedActivityForResult.intent
        // The city result is an ArrayList of CityRequest under the same key.
        shadowOf(reg).receiveResult(city, Activity.RESULT_OK, Intent().putExtra("extra", arrayListOf(CityRequest(11, "Riyadh"))))

        snackAfterClick(reg, go, R.string.message_error_password)
        // Six characters fails the length rule; the 7-character seven77 passes it.
        type(reg, R.id.et_password, "sixsix")
        snackAfterClick(reg, go, R.string.message_error_password_must_be_more_than_6)
        type(reg, R.id.et_password, "seven77")
        snackAfterClick(reg, go, R.string.message_error_confirm_password)
        type(reg, R.id.et_confirm_password, "seven78")
        snackAfterClick(reg, go, R.string.message_error_mismatach_password)
        type(reg, R.id.et_confirm_password, "seven77")
        snackAfterClick(reg, go, R.string.message_error_accept_terms)
        // Because the terms box was never ticked, no sign-up reached the backend and that phone
        // has no account.
        assertEquals("No account has this phone number", api("sign-in", "phone" to "0512345678", "password" to "seven77").get("msg").asString)
    }
}
