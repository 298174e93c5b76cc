/*
 * Drives the sign-in, guest, registration, password-reset, log-out and exit flows under
 * Robolectric by clicking real views, then checks the session kept in Preferences and what the
 * backend reports through api and profile. A few helpers wrap the shadow application: open builds
 * an activity, follow checks which activity was started next and opens it with that same intent,
 * and pick answers a for-result request by running SelectItemsActivity and passing its result
 * back. Dialog and snackbar checks search a window's whole view tree for text, so they look only
 * at the latest dialog. Accounts are seeded with signUp; with store = false no user is signed in
 * afterwards, which the first test's null check depends on.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.*
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class AuthJobsTest : AppTest() {
    /**
     * A getter, so each use reads the application of the test that is running now rather than one
     * captured when the object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)

    /**
     * setup() takes the activity through creation and resume, so its views and listeners exist
     * before the test touches them.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun <T : Activity> follow(cls: Class<T>): T {
        // Reading nextStartedActivity removes that intent from the queue, so the next call sees
        // the activity started after it; a null here fails the assertion below.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        // The started intent is reused so the new activity gets the same extras the app put in.
        return open(cls, next)
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    /**
     * performClick returns true only when a click listener ran, so a view with no handler fails
     * here instead of passing silently.
     */
    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())
    /**
     * Both parts must hold in the same poll: the latest dialog is showing and its view tree
     * contains the text. A dialog that has already been dismissed does not count.
     */
    private fun dialogShows(text: String) = waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && text in textsIn(ShadowDialog.getLatestDialog().window!!.decorView) }
    private fun dialogButton(text: String) = ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
        fun find(v: View): View? = if (v is Button && v.text == text) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        assertTrue(find(root)!!.performClick())
    }
    /**
     * Searches the activity's own decor view, where the snackbar is attached, rather than any
     * dialog.
     */
    private fun snackShows(a: Activity, text: String) = waitUntil { text in textsIn(a.window.decorView) }

    private fun clickRow(a: Activity, rvId: Int, text: String) {
        val rv = a.findViewById<RecyclerView>(rvId)
        // Waits until the list has rows and no dialog is showing, so the click reaches a loaded
        // row and is not blocked by an open dialog.
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 && ShadowDialog.getLatestDialog()?.isShowing != true }
        rv.row(text).performClick()
    }

    /**
     * Pulls for-result records until one has a request code of 0 or more, skipping plain starts
     * that report a negative code. If the queue runs out, the sequence ends and first() throws.
     */
    private fun startedForResult(from: Activity) = generateSequence { shadowOf(from).nextStartedActivityForResult }
        .first { it.requestCode >= 0 }.also { assertEquals(it.intent, shadowOf(app).nextStartedActivity) }

    /** Answers the picker the activity started for a result by driving SelectItemsActivity itself. */
    private fun pick(from: Activity, vararg rows: String) {
        val started = startedForResult(from)
        assertEquals(SelectItemsActivity::class.java.name, started.intent.component?.className)
        val picker = open(SelectItemsActivity::class.java, started.intent)
        // Rows are clicked one by one, so several cities can be chosen in one pass.
        rows.forEach { clickRow(picker, R.id.rvItems, it) }
        // A single-choice picker may finish on its first row click; Done is pressed only when it
        // is still open.
        if (!picker.isFinishing) click(picker, R.id.btnDone)
        // Passes the picker's own result code and data to the caller's onActivityResult, as the
        // system would when the picker closes.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun fillRegister(a: Activity, name: String, phone: String, country: String, vararg cities: String) {
        type(a, R.id.et_user_name, name)
        type(a, R.id.et_user_email, "$phone@mail.example")
        type(a, R.id.et_user_phone, phone)
        click(a, R.id.btnCountry); pick(a, country)
        click(a, R.id.btnCity); pick(a, *cities)
        // A 9-character password, long enough for the register rule that rejects 6 characters.
        type(a, R.id.et_password, "longpass1")
        type(a, R.id.et_confirm_password, "longpass1")
        a.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
    }

    /**
     * rate_id is sent empty; the user object is read from under the response's data key.
     */
    private fun profile(id: Int) = api("user-profile", "user_id" to "$id", "rate_id" to "").getAsJsonObject("data")

    @Test
    fun logInWithPhoneAndPasswordStoresTheUser() {
        // The account exists only on the backend, so the login screen begins with no stored user.
        signUp("Omar", "0511111111", store = false)
        val login = open(LoginActivity::class.java)
        type(login, R.id.name_edit_text, "0511111111")
        type(login, R.id.et_password, "wrong-one")
        click(login, R.id.btn_log_in)
        dialogShows("Wrong password")
        // A refused password must not leave a session behind.
        assertNull(Preferences.user)

        // The error dialog is closed before the second attempt so later dialog checks see the new
        // one.
        dialogButton(str(R.string.dialog_ok))
        type(login, R.id.et_password, "secret1")
        click(login, R.id.btn_log_in)
        waitUntil { Preferences.user != null }
        assertEquals("Omar", Preferences.user!!.name)
        // A successful login closes the login screen and opens the main screen.
        assertTrue(login.isFinishing)
        follow(MainActivity::class.java)
    }

    @Test
    fun guestSkipsLogInAndIsAskedToLogInForMemberThings() {
        val login = open(LoginActivity::class.java)
        // Skipping opens the main screen with no stored user, which hides member-only items.
        click(login, R.id.btn_skip)
        val main = follow(MainActivity::class.java)
        val nav = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertFalse(nav.findItem(R.id.nav_fav).isVisible)
        assertFalse(nav.findItem(R.id.nav_log_out).isVisible)
        assertNotEquals(View.VISIBLE, main.findViewById<View>(R.id.fab).visibility)
        // Lets queued main-thread work run for 100 ms before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar_app).menu
        assertFalse(toolbar.findItem(R.id.miMessages).isVisible || toolbar.findItem(R.id.miNotification).isVisible)

        // Each of these guarded actions shows the must-login dialog. Its login button starts
        // LoginActivity; reading nextStartedActivity consumes that intent, so the next round
        // checks a fresh one.
        for (guarded in listOf({ nav.performIdentifierAction(R.id.nav_fav, 0) }, { shadowOf(main).clickMenuItem(R.id.miMessages) }, { shadowOf(main).clickMenuItem(R.id.miNotification) })) {
            guarded()
            dialogShows(str(R.string.message_error_you_must_login))
            dialogButton(str(R.string.text_login))
            assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        }

        val owner = signUp("Seller", "0522222222", store = false)
        // The new product's id sits at data.data in the add-product response.
        val id = api("add-product", "type" to "order", "user_id" to "${owner.id}", "sub_category_id" to "101", "city_id" to "11",
            "name" to "Cement bags", "desc" to "Fifty bags", "phone" to "0522222222").getAsJsonObject("data").get("data").asString
        val details = open(ItemDetailsActivity::class.java, Intent(app, ItemDetailsActivity::class.java).putExtra("extra", id))
        waitUntil { details.findViewById<TextView>(R.id.tv_bid_name).text == "Cement bags" }
        // As a guest, both the comment button and chat lead to the login prompt and nothing else.
        for (button in listOf(R.id.btn_join_biding, R.id.btn_chat)) {
            click(details, button)
            dialogShows(str(R.string.message_error_you_must_login))
            dialogButton(str(R.string.text_login))
            assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        }
        // No comment reached the backend from the guest's clicks.
        assertEquals(0, api("view-product", "product_id" to id).getAsJsonObject("data").getAsJsonArray("comments").size())
    }

    @Test
    fun registerAUserWithCountryAndCityPickers() {
        val register = open(RegisterActivity::class.java)
        // The privacy screen shows the same text the backend returns for terms.
        click(register, R.id.btnPrivacyPolicy)
        val privacy = follow(PrivacyActivity::class.java)
        val terms = api("terms").get("data").asString
        waitUntil { privacy.findViewById<TextView>(R.id.tv_about_app).text == terms }

        // Choosing the user type here is what makes the stored type "user" further down.
        register.findViewById<RadioButton>(R.id.rbtn_user_application).isChecked = true
        click(register, R.id.btnCity)
        // City before country shows a snackbar and starts no picker.
        snackShows(register, str(R.string.message_error_select_country))
        assertNull(shadowOf(app).nextStartedActivity)

        fillRegister(register, "Huda", "0533333333", "Egypt", "Cairo")
        // Another country drops the city picked for the first one.
        click(register, R.id.btnCountry); pick(register, "Saudi Arabia")
        // The city button is cleared as soon as the country changes.
        assertEquals("", register.findViewById<Button>(R.id.btnCity).text)
        // Lets the earlier snackbar time out so the select-city message can show and be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        click(register, R.id.btn_register)
        // Register is refused while the city is empty.
        snackShows(register, str(R.string.message_error_select_city))
        click(register, R.id.btnCity); pick(register, "Jeddah")
        assertEquals("Saudi Arabia", register.findViewById<Button>(R.id.btnCountry).text)
        assertEquals("Jeddah", register.findViewById<Button>(R.id.btnCity).text)
        click(register, R.id.btn_register)
        waitUntil { Preferences.user != null }
        follow(MainActivity::class.java)
        val stored = Preferences.user!!
        assertEquals("user", stored.type)
        val onBackend = profile(stored.id)
        assertEquals("Huda", onBackend.get("name").asString)
        assertEquals("0533333333@mail.example", onBackend.get("email").asString)
        assertEquals("Saudi Arabia", onBackend.get("country").asString)
        // Only the city picked last, Jeddah with id 12, is saved for the new account.
        assertEquals(listOf(12), onBackend.getAsJsonArray("city_id").map { it.asJsonObject.get("id").asInt })
        // The password from fillRegister now signs in against the backend.
        assertEquals("success", api("sign-in", "phone" to "0533333333", "password" to "longpass1").get("key").asString)
    }

    @Test
    fun registerAContractorAndCompleteTheCompanyData() {
        val register = open(RegisterActivity::class.java)
        fillRegister(register, "Karim", "0544444444", "Egypt", "Cairo", "Alexandria")
        // Two picked cities are shown each after "- " with no separator between them.
        assertEquals("- Cairo- Alexandria", register.findViewById<Button>(R.id.btnCity).text)
        click(register, R.id.btn_register)
        // A contractor is not stored after the first step; the app goes on to
        // CompleteRegisterActivity instead.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertNull(Preferences.user)
        val complete = follow(CompleteRegisterActivity::class.java)

        // An empty company form fails first on the company name.
        click(complete, R.id.btnRegister)
        dialogShows(str(R.string.message_error_enter_company_namr))
        dialogButton(str(R.string.dialog_ok))

        type(complete, R.id.et_company_name, "Karim Build")
        type(complete, R.id.et_experience, "12 years")
        type(complete, R.id.et_address, "Nasr City")
        type(complete, R.id.et_mobile, "0101234567")
        type(complete, R.id.et_description, "Finishing works")
        val png = File(complete.cacheDir, "work.png")
        // The decoded bytes are written to a cache file, and the image picker result below points
        // at that file.
        png.writeBytes(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0))
        // A first category, chip and image, each replaced before the sign-up is sent.
        click(complete, R.id.btnCategory); pick(complete, "Building materials")
        clickRow(complete, R.id.rv_sub_jobs, "Cement")
        repeat(2) {
            // The last row of the selected-items list holds the add control; each round adds an
            // image from the file.
            complete.findViewById<RecyclerView>(R.id.rv_selected_items).rows().last().findViewById<View>(R.id.imgQueue_add).performClick()
            val picker = startedForResult(complete)
            // The image request uses ACTION_GET_CONTENT, and the result carries the file Uri.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            shadowOf(complete).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        click(complete, R.id.btnCategory); pick(complete, "Finishing")
        val paint = complete.findViewById<RecyclerView>(R.id.rv_sub_jobs).rows()[0]
        assertTrue("Paint" in textsIn(paint))
        // The row's icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_add, shadowOf(paint.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId)
        clickRow(complete, R.id.rv_sub_jobs, "Tiles")

        click(complete, R.id.btnRegister)
        waitUntil { Preferences.user != null }
        follow(MainActivity::class.java)
        assertEquals("Karim Build", Preferences.user!!.company)
        val onBackend = profile(Preferences.user!!.id)
        assertEquals("contractor", onBackend.get("type").asString)
        assertEquals("12 years", onBackend.get("experience").asString)
        // Only Tiles, chosen under the second category, reaches the backend.
        assertEquals(listOf("Tiles"), onBackend.getAsJsonArray("sub_categories").map { it.asJsonObject.get("name").asString })
        // Cairo and Alexandria are saved as city ids 21 and 22.
        assertEquals(listOf(21, 22), onBackend.getAsJsonArray("city_id").map { it.asJsonObject.get("id").asInt })
        // One picture is stored even though two were added.
        assertEquals(1, onBackend.getAsJsonArray("pics").size())
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        signUp("Laila", "0555555555", store = false)
        // This is the address signUp is expected to have given this phone; the reset code is
        // mailed to it.
        val email = "0555555555@example.com"
        val forget = open(ForgetPasswordActivity::class.java)
        click(forget, R.id.btn_send_phone_num)
        // Sending with an empty field shows a plain AlertDialog, read through its shadow rather
        // than the view search.
        assertEquals(str(R.string.errorEnterEmail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        type(forget, R.id.et_mobile, email)
        click(forget, R.id.btn_send_phone_num)
        dialogShows(str(R.string.activation_code_has_been_sent))
        dialogButton(str(R.string.dialog_ok))
        val code = follow(ActivationCodeActivity::class.java)
        // The code is read back from the backend for this address, so the test doesn't need to
        // know how it was made.
        type(code, R.id.et_code, backend.lastResetCode(email)!!)
        click(code, R.id.btn_send_phone_num)
        // The check runs on a network reply, so the test waits for the next activity to be started
        // before following it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val reset = follow(ResetPasswordActivity::class.java)
        type(reset, R.id.et_password, "brandnew7")
        type(reset, R.id.et_confirm_password, "brandnew7")
        click(reset, R.id.btn_send_phone_num)
        // After the reset, the app opens the login screen.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        val login = follow(LoginActivity::class.java)
        type(login, R.id.name_edit_text, "0555555555")
        // Only the new password is used, so login succeeding shows the reset took effect.
        type(login, R.id.et_password, "brandnew7")
        click(login, R.id.btn_log_in)
        waitUntil { Preferences.user != null }
        assertEquals("Laila", Preferences.user!!.name)
    }

    @Test
    fun logOutFromTheDrawerClearsTheSessionAndRestarts() {
        // Signed in and stored, so the drawer offers log out.
        signUp("Nour", "0566666666")
        // A non-zero count is set so the test can see log out reset it to 0.
        Preferences.showMessagesCount = 3
        val main = open(MainActivity::class.java)
        val nav = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertTrue(nav.findItem(R.id.nav_log_out).isVisible)
        nav.performIdentifierAction(R.id.nav_log_out, 0)
        dialogShows(str(R.string.message_want_log_out))
        // Answering no keeps the session.
        dialogButton(str(R.string.no))
        assertNotNull(Preferences.user)

        nav.performIdentifierAction(R.id.nav_log_out, 0)
        dialogShows(str(R.string.message_want_log_out))
        dialogButton(str(R.string.yes))
        // Answering yes clears the user and the message count, closes the main screen and starts
        // the splash again.
        waitUntil { Preferences.user == null }
        assertEquals(0, Preferences.showMessagesCount)
        assertTrue(main.isFinishing)
        follow(SplashActivity::class.java)
    }

    @Test
    fun backOnTheMainScreenAsksBeforeExit() {
        val main = open(MainActivity::class.java)
        // Back on the main screen asks before closing; the dialog is read through
        // ShadowAlertDialog.
        main.onBackPressed()
        var ask: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(str(R.string.wantToExit), shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // idle() runs the dismissal queued by the button click before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ask.isShowing || main.isFinishing)

        main.onBackPressed()
        ask = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button is what finishes the activity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }
}
