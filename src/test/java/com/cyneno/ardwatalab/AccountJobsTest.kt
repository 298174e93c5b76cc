/*
 * Robolectric tests that drive the app's own screens against the test backend: updating a profile
 * as a user and as a contractor, the contractor data page with its image zoom, the drawer's about,
 * terms and contact pages, and sharing and rating. Each screen is started from the intent the
 * previous screen launched, after checking its target class, and the test polls waitUntil for
 * network data before acting. Pickers started for a result are built from their request intent,
 * and their result is replayed into the calling screen's shadow.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.ui.activity.ContractorActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.activity.ProfileActivity
import com.cyneno.ardwatalab.ui.activity.SelectItemsActivity
import com.cyneno.ardwatalab.ui.activity.UpdateClientActivity
import com.cyneno.ardwatalab.ui.activity.ZoomActivity
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class AccountJobsTest : AppTest() {
    /**
     * A getter, not a stored value, so it always reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Takes and removes the oldest started-activity intent, so calls must follow the order in
     * which the app started activities.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Writes a size-by-size RGB PNG into the cache directory; different sizes give files with
     * different bytes, which lets a later check tell which image reached the server.
     */
    private fun png(name: String, size: Int): Uri {
        val file = File(app.cacheDir, "$name.png")
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file)
        return Uri.fromFile(file)
    }

    /** The main screen once its home list has arrived, as a user opens the drawer. */
    private fun main(): MainActivity {
        // setup() takes the activity through create, start and resume; the wait then lasts until
        // no dialog is showing, and no dialog at all also ends it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        return main
    }

    /**
     * Parses the "cities" text field of the last recorded update-profile request as a JSON array
     * of objects, so [{"id":11,...}] gives [11].
     */
    private fun sentCityIds() = JsonParser.parseString(lastSent("update-profile")["cities"]).asJsonArray.map { it.asJsonObject["id"].asInt }

    /**
     * Reads the stored profile straight from the backend with a form POST carrying user_id.
     */
    private fun profileOf(id: Int) = api("user-profile", "user_id" to id.toString()).getAsJsonObject("data")
    private fun JsonObject.cityIds() = getAsJsonArray("city_id").map { it.asJsonObject["id"].asInt }

    /**
     * Checking the component first makes a wrong navigation fail as a class-name mismatch instead
     * of running the wrong screen.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The profile screen of [id] once loaded, as the app opens it. */
    private fun profile(id: Int): ProfileActivity {
        val screen = start(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("extra", id.toString()))
        // An empty user name means the profile reply has not arrived yet.
        waitUntil { screen.text(R.id.tvUserName).isNotEmpty() }
        return screen
    }

    private fun openUpdate(id: Int): UpdateClientActivity {
        profile(id).click(R.id.btnEditProfile)
        val update = start(UpdateClientActivity::class.java, next())
        // Waits for the name field to be filled in from the loaded profile, so typing afterwards
        // is not overwritten.
        waitUntil { update.text(R.id.et_user_name).isNotEmpty() }
        return update
    }

    private fun openPicker(caller: Activity): SelectItemsActivity {
        // Peek leaves the request queued, so answer() can still take it from the caller's shadow.
        val request = shadowOf(caller).peekNextStartedActivityForResult()
        val picker = start(SelectItemsActivity::class.java, request.intent)
        // Rows appear only once the picker's list has loaded.
        waitUntil { picker.findViewById<RecyclerView>(R.id.rvItems).adapter!!.itemCount > 0 }
        return picker
    }

    /**
     * The picker must already be finishing; its result code and intent are then delivered to the
     * caller's onActivityResult for the request taken from the queue.
     */
    private fun answer(caller: Activity, picker: Activity) {
        assertTrue(picker.isFinishing)
        val request = shadowOf(caller).nextStartedActivityForResult
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun pick(caller: Activity, label: String) {
        val picker = openPicker(caller)
        picker.findViewById<RecyclerView>(R.id.rvItems).row(label).performClick()
        answer(caller, picker)
    }

    /**
     * Posts straight to the backend without the app: each field goes as a text part and each image
     * as an "images[]" part typed image/png, and the reply's key must be "success".
     */
    private fun upload(path: String, fields: Map<String, String>, images: List<Uri>) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        fields.forEach { (k, v) -> body.addFormDataPart(k, v) }
        images.forEach { val f = File(it.path!!); body.addFormDataPart("images[]", f.name, f.asRequestBody("image/png".toMediaType())) }
        OkHttpClient().newCall(Request.Builder().url(backend.endpoint() + path).post(body.build()).build()).execute().use {
            assertEquals("success", JsonParser.parseString(it.body!!.string()).asJsonObject["key"].asString)
        }
    }

    @Test
    fun updateMyDataAsUser() {
        val user = signUp("Sara", "0500000001")
        // Started before any screen opens, so lastSent and platforms see every request the app
        // makes from here on.
        recordRequests()
        val update = openUpdate(user.id)
        update.type(R.id.et_user_email, "sara@mail")
        update.click(R.id.btn_update)
        // "sara@mail" has no dot after the @, so the dialog must hold both the validation title
        // and the invalid-email message.
        assertTrue(textsIn(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf(
            app.getString(R.string.validationError), app.getString(R.string.message_error_invlaid_email))))

        update.type(R.id.et_user_email, "sara.ali@example.org")
        update.type(R.id.et_user_name, "Sara Ali")
        update.click(R.id.btn_update)
        waitUntil { update.isFinishing }
        assertEquals(MainActivity::class.java.name, next().component?.className)
        var saved = profileOf(user.id)
        assertEquals(listOf("Sara Ali", "sara.ali@example.org"), listOf(saved["name"].asString, saved["email"].asString))
        // signUp stored country 1 and city 11, and a save that does not touch them keeps both.
        assertEquals(1 to listOf(11), saved["country_id"].asInt to saved.cityIds())
        assertEquals(listOf(11), sentCityIds())
        // Every request the recorder saw carried the Platform header "android".
        assertEquals(setOf("android"), platforms)
        assertEquals("Sara Ali", Preferences.user?.name)

        val again = openUpdate(user.id)
        again.click(R.id.btnCountry)
        // Picking Egypt and then Alexandria is expected to save country 2 with city 22.
        pick(again, "Egypt")
        again.click(R.id.btnCity)
        pick(again, "Alexandria")
        assertEquals(listOf("Egypt", "Alexandria"), listOf(again.text(R.id.btnCountry), again.text(R.id.btnCity)))
        again.click(R.id.btn_update)
        waitUntil { again.isFinishing }
        saved = profileOf(user.id)
        assertEquals(2 to listOf(22), saved["country_id"].asInt to saved.cityIds())
        assertEquals("2", lastSent("update-profile")["country_id"])
    }

    @Test
    fun updateMyDataAsContractorWithWorkImagesAndCities() {
        val me = signUp("Omar", "0500000002", type = "contractor")
        // The profile starts with sub-categories 101 and 102, which the update screen must list as
        // "Cement, Steel".
        api("complete-sign", "company_id" to me.companyId!!, "name" to "Omar Build", "experience" to "5",
            "phone" to "0500000002", "address" to "Olaya", "desc" to "Concrete", "category_id" to "1", "subcategory" to "[101,102]")
        recordRequests()
        val update = openUpdate(me.id)
        assertEquals("Cement, Steel", update.text(R.id.btnSubCategory))
        // The sub-category picker has no search list; typing in its box changes nothing.
        update.click(R.id.btnSubCategory)
        openPicker(update).findViewById<SearchView>(R.id.svData).setQuery("ce", false)
        // Drops the sub-category request that openPicker only peeked, so the next request taken is
        // the image picker's.
        shadowOf(update).nextStartedActivityForResult
        val images = update.findViewById<RecyclerView>(R.id.rv_selected_items)
        // The last row of the image list is the add tile.
        images.rows().last().findViewById<View>(R.id.imgQueue_add).performClick()
        val request = shadowOf(update).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val kept = png("b", 3)
        // Two images are picked, a (2 px) and then b (3 px), giving 3 rows; deleting row 0 removes
        // a, leaving b and the add tile.
        val picked = ClipData.newRawUri("", png("a", 2)).apply { addItem(ClipData.Item(kept)) }
        shadowOf(update).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        assertEquals(3, images.adapter!!.itemCount)
        images.rows()[0].findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(2, images.adapter!!.itemCount)

        update.click(R.id.btnCity)
        val picker = openPicker(update)
        val list = picker.findViewById<RecyclerView>(R.id.rvItems)
        // Clicking Jeddah twice leaves it unselected, so only Dammam stays selected and the saved
        // cities become [13].
        listOf("Jeddah", "Dammam", "Jeddah").forEach { list.row(it).performClick() }
        picker.findViewById<SearchView>(R.id.svData).setQuery("dam", false)
        // The "dam" filter must narrow the list to one row while the selection made before it
        // still counts.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Dammam", list.rows().single().findViewById<TextView>(R.id.tvItemName).text.toString())
        picker.click(R.id.btnDone)
        answer(update, picker)
        update.type(R.id.et_commerical, "CR-7788")
        update.click(R.id.btn_update)
        waitUntil { update.isFinishing }
        var saved = profileOf(me.id)
        assertEquals(listOf(13), saved.cityIds())
        assertEquals(listOf("Omar Build", "CR-7788"), listOf(saved["company"].asString, saved["commercial"].asString))
        assertEquals(1, saved.getAsJsonArray("pics").size())
        val served = Request.Builder().url(saved.getAsJsonArray("pics")[0].asJsonObject["image"].asString).build()
        // The served image must have b's exact bytes, which shows a was the one deleted.
        assertArrayEquals(File(kept.path!!).readBytes(), OkHttpClient().newCall(served).execute().use { it.body!!.bytes() })

        val again = openUpdate(me.id)
        val shown = again.findViewById<RecyclerView>(R.id.rv_selected_items)
        // Two rows mean the one stored image plus the add tile; deleting it must leave no pics
        // while the cities stay [13].
        waitUntil { shown.adapter!!.itemCount == 2 }
        shown.rows()[0].findViewById<View>(R.id.iv_delete).performClick()
        again.click(R.id.btn_update)
        waitUntil { again.isFinishing }
        saved = profileOf(me.id)
        assertEquals(0, saved.getAsJsonArray("pics").size())
        assertEquals(listOf(13), saved.cityIds())
        assertEquals(listOf(13), sentCityIds())
    }

    @Test
    fun contractorDataPageShowsItsFieldsAndZoomsWorkImages() {
        signUp("Sara", "0500000001")
        // store = false keeps Sara as the signed-in user, so Omar's page is seen by another user.
        val contractor = signUp("Omar", "0500000002", type = "contractor", store = false)
        upload("update-profile", mapOf("user_id" to contractor.id.toString(), "cities" to "[11,12]",
            "company_name" to "Omar Build", "commercial" to "CR-7788"), listOf(png("a", 2), png("b", 3)))
        val profile = profile(contractor.id)
        waitUntil { profile.findViewById<View>(R.id.btnContactorData).visibility == View.VISIBLE }
        profile.click(R.id.btnContactorData)
        val page = start(ContractorActivity::class.java, next())
        // The city list shows each name after "- ", so cities 11 and 12 read "- Riyadh- Jeddah".
        assertEquals(listOf("0500000002", "CR-7788", "Omar Build", "- Riyadh- Jeddah"),
            listOf(R.id.tvPhone, R.id.tvCommercialNumber, R.id.tv_company_name, R.id.tvCities).map { page.text(it) })
        // Tapping the second image opens the zoom pager holding both uploaded images.
        page.findViewById<RecyclerView>(R.id.rvImages).rows()[1].performClick()
        val zoom = start(ZoomActivity::class.java, next())
        assertEquals(2, zoom.findViewById<ViewPager>(R.id.vp_slider).adapter!!.count)
    }

    @Test
    fun aboutTermsAndContactUs() {
        val main = main()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        main.onNavigationItemSelected(menu.findItem(R.id.nav_about))
        // The safe call allows for the about view not being inflated yet while the page loads.
        waitUntil { main.findViewById<TextView>(R.id.tv_about_app)?.text.toString() == api("about-us")["data"].asString }
        main.onNavigationItemSelected(menu.findItem(R.id.nav_policy))
        waitUntil { main.findViewById<TextView>(R.id.tv_about_app)?.text.toString() == api("terms")["data"].asString }
        assertEquals(app.getString(R.string.menu_policy), main.text(R.id.tv_page_title))

        main.onNavigationItemSelected(menu.findItem(R.id.nav_contact))
        waitUntil { main.findViewById<View>(R.id.btn_send_message) != null }
        main.type(R.id.et_user_email, "guest@example.com")
        main.type(R.id.et_your_messages, "Do you deliver to Dammam?")
        main.click(R.id.btn_send_message)
        // Without a name the send is refused with that text in a dialog, and the typed message
        // must remain.
        waitUntil { "The field name is required" in textsIn(ShadowDialog.getLatestDialog().window!!.decorView) }
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("Do you deliver to Dammam?", main.text(R.id.et_your_messages))
        main.type(R.id.et_user_name, "Guest")
        main.click(R.id.btn_send_message)
        // A cleared message field marks a successful send.
        waitUntil { main.text(R.id.et_your_messages).isEmpty() }
        val after = api("Call-us", "name" to "X", "email" to "x@example.com", "message" to "next")
        // A message sent directly afterwards gets "2" back, which the test expects only after the
        // app's send has reached the backend.
        assertEquals("2", after["data"].asString)

        // Terms that can't be fetched: the error shows and the loading ends.
        backend.stop()
        main.onNavigationItemSelected(menu.findItem(R.id.nav_policy))
        waitUntil { app.getString(R.string.common_check_connection) in textsIn(main.window.decorView) }
        // The loading dialog must be closed even though the request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun shareAndRateTheApp() {
        val main = main()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        main.onNavigationItemSelected(menu.findItem(R.id.nav_share))
        // Sharing goes through a chooser wrapping an ACTION_SEND with the store page link as its
        // text.
        val chooser = next()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.cyneno.ardwatalab", send.getStringExtra(Intent.EXTRA_TEXT))
        main.onNavigationItemSelected(menu.findItem(R.id.nav_rate_app))
        val rate = next()
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.cyneno.ardwatalab", rate.dataString)
    }
}
