/*
 * Robolectric tests that drive the add-product and item-details screens through their views
 * against a server reached by the inherited api helper, and that round-trip the hand-written model
 * classes through a Parcel. The private helpers search the view tree for exact text, answer picker
 * screens started for a result, and write and then re-read a Parcel. Each UI test signs users up
 * first, then clicks and waits with waitUntil, because snackbars and server replies arrive
 * asynchronously.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.model.itemDetails.ItemDetailsModel
import com.cyneno.ardwatalab.data.model.itemDetails.UnitModel
import com.cyneno.ardwatalab.data.model.productDetails.ProductDetails
import com.cyneno.ardwatalab.data.model.productDetails.Unit
import com.cyneno.ardwatalab.ui.activity.AddItemActivity
import com.cyneno.ardwatalab.ui.activity.ItemDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ProductRulesTest : AppTest() {
    /**
     * Searches the tree depth first and is true as soon as any TextView's text equals the string
     * exactly, so a substring never matches.
     */
    private fun shows(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
        view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) }

    /**
     * Stands in for a picker screen: it clicks the button, takes the intent that the click started
     * for a result and returns RESULT_OK with the model under "extra". The click must start such
     * an activity, otherwise asked is null and the call throws.
     */
    private fun answer(activity: Activity, button: Int, model: CategoriesModel) {
        activity.findViewById<View>(button).performClick()
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("extra", model))
    }

    @Test
    fun addProductChecksEachFieldInTurnAndPickersNeedTheirParent() {
        // The signed-up user's id is used at the end to confirm that no product reached the
        // server.
        val me = signUp("Sara", "0500000012")
        val add = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        fun expect(button: Int, message: String) {
            // An earlier snackbar runs out first: one queued behind it is held only weakly, and a GC can drop it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            add.findViewById<View>(button).performClick()
            waitUntil { shows(add.window.decorView, message) }
        }
        // The title is filled in first, so the first failed submit complains about the phone; the
        // checks below then run in order through phone, category, sub-category, country, city and
        // description.
        add.findViewById<EditText>(R.id.etBidTitle).setText("Cement bags")
        expect(R.id.btn_add_product, "Enter the phone number")
        add.findViewById<EditText>(R.id.et_phone).setText("0522222222")
        // Opening the sub-category picker with no category shows the message and starts no picker,
        // which the null check on the next line confirms.
        expect(R.id.btnSubCategory, "Choose a category first")
        assertNull(shadowOf(add).nextStartedActivityForResult)
        expect(R.id.btn_add_product, "Choose a category first")
        // The chosen category carries its own sub-category list.
        answer(add, R.id.btnCategory, CategoriesModel("1", "Building materials", subcategories = arrayListOf(CategoriesModel("101", "Cement"))))
        expect(R.id.btn_add_product, "Choose a sub-category")
        answer(add, R.id.btnSubCategory, CategoriesModel("101", "Cement"))
        expect(R.id.btnCity, "Choose a country first")
        assertNull(shadowOf(add).nextStartedActivityForResult)
        expect(R.id.btn_add_product, "Choose a country first")
        answer(add, R.id.btnCountry, CategoriesModel("1", "Saudi Arabia"))
        expect(R.id.btn_add_product, "Choose a city")
        answer(add, R.id.btnCity, CategoriesModel("11", "Riyadh"))
        expect(R.id.btn_add_product, "Enter the ad description")
        add.findViewById<EditText>(R.id.et_desc).setText("Fifty kilo bags")
        // Picking a different category clears the sub-category chosen before, so submit asks for
        // it again; the later country change clears the city in the same way.
        answer(add, R.id.btnCategory, CategoriesModel("2", "Finishing"))
        expect(R.id.btn_add_product, "Choose a sub-category")
        answer(add, R.id.btnSubCategory, CategoriesModel("201", "Paint"))
        answer(add, R.id.btnCountry, CategoriesModel("2", "Egypt"))
        expect(R.id.btn_add_product, "Choose a city")
        // Every submit above failed validation, so the user has no products on the server.
        assertEquals(0, api("my-products", "user_id" to "${me.id}").getAsJsonArray("data").size())
    }

    @Test
    fun commentNeedsAtLeastThreeCharacters() {
        val owner = signUp("Omar", "0500000011", store = false)
        signUp("Sara", "0500000012")
        // The new product's id comes back nested as data.data.
        val id = api("add-product", "type" to "order", "user_id" to "${owner.id}", "sub_category_id" to "101", "city_id" to "11",
            "name" to "Red bricks", "desc" to "Clay", "phone" to "0511111111").getAsJsonObject("data")["data"].asString
        val d = Robolectric.buildActivity(ItemDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ItemDetailsActivity::class.java).putExtra("extra", id)).setup().get()
        // The header shows "# " followed by the id once the details have loaded, so the comment
        // widgets are ready to use.
        waitUntil { d.findViewById<TextView>(R.id.tvOrderId).text == "# $id" }
        val comment = d.findViewById<EditText>(R.id.etComment)
        val comments = d.findViewById<RecyclerView>(R.id.rv_comments)
        comment.setText("ab")
        d.findViewById<View>(R.id.btn_join_biding).performClick()
        // Two characters are refused with a message, and the comment adapter stays empty.
        waitUntil { shows(d.window.decorView, "The comment must be at least 3 characters long") }
        assertEquals(0, comments.adapter?.itemCount)
        comment.setText("abc")
        d.findViewById<View>(R.id.btn_join_biding).performClick()
        // Three characters are accepted, and the row is added as soon as the click returns,
        // without waiting for the server.
        assertEquals(1, comments.adapter?.itemCount)
        // The server ends up holding only "abc", so the refused "ab" was never sent.
        waitUntil {
            api("view-product", "product_id" to id).getAsJsonObject("data").getAsJsonArray("comments")
                .map { it.asJsonObject["comment"].asString } == listOf("abc")
        }
    }

    /**
     * Writes, rewinds to position 0 so the read starts at the first byte, reads, and then asserts
     * that no bytes are left over. A reader that skips or misorders a field fails here even when
     * equality happens to hold.
     */
    private fun <T> roundTrip(write: (Parcel) -> kotlin.Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        write(parcel)
        parcel.setDataPosition(0)
        return read(parcel).also {
            assertEquals(0, parcel.dataAvail())
            parcel.recycle()
        }
    }

    @Test
    fun handWrittenParcelablesReadBackWhatTheyWrote() {
        // The second image has a null URL and the comment carries a nested user, so both null
        // strings and nested objects go through the Parcel.
        val images = arrayListOf(ImageModel(7, "http://x/a.png"), ImageModel(8, null))
        val comments = arrayListOf(CommentModel(3, "Sara", "Good", "now", 4.5f, "http://x/s.png", "12",
            CommentModel.User(3, "Sara", "s@example.com", 4.5f, "0500000012")))
        val details = ProductDetails(1, images, "Red bricks", "Building materials", 10, "Bricks", 103, 11, "Riyadh", null,
            null, 46.67, "order", "Omar", 2, 5, 10.5, 20.25, Unit(2, "Ton"), "Clay", "9", "1", comments, "true",
            "0511111111", "Saudi Arabia", "1")
        assertEquals(details, roundTrip({ details.writeToParcel(it, 0) }, ProductDetails.CREATOR::createFromParcel))
        // The copy gives the location fields and the unit name a different mix of null and
        // non-null values, so other branches of the nullable writes are covered.
        val lat = details.copy(lat = 24.71, lng = null, address = "Olaya", unit = Unit(0, null))
        assertEquals(lat, roundTrip({ lat.writeToParcel(it, 0) }, ProductDetails.CREATOR::createFromParcel))

        // The same product data with different field types: some numbers are strings, the prices
        // are whole numbers and the last field is an Int.
        val item = ItemDetailsModel(1, images, "Red bricks", "Building materials", 10, "Bricks", 103, 11, "Riyadh", "Olaya",
            "24.71", null, "order", "Omar", 2, 5, 10, 20, UnitModel(2, "Ton"), "Clay", "9", "1", comments, "true",
            "0511111111", "Saudi Arabia", 1)
        assertEquals(item, roundTrip({ item.writeToParcel(it, 0) }, ItemDetailsModel.CREATOR::createFromParcel))
    }
}
