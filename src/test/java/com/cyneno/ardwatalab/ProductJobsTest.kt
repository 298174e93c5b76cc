/*
 * Covers the product screens end to end: the home feed with category tabs and swipe refresh,
 * product details with slider, zoom, call and map, comments, favourites, share links, adding and
 * editing a product, a user's product list with delete, and search. Products are seeded straight
 * through a multipart add-product request built with OkHttp, bypassing the app, while the screens
 * are driven under Robolectric. pick answers a for-result request by running SelectItemsActivity.
 * next checks and consumes the next started intent, and map reads the GoogleMap from an activity's
 * map fragment. Results are checked on screen and then against the backend through api.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.cyneno.ardwatalab.ui.activity.AddItemActivity
import com.cyneno.ardwatalab.ui.activity.ItemDetailsActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.activity.MapActivity
import com.cyneno.ardwatalab.ui.activity.MyOrdersActivity
import com.cyneno.ardwatalab.ui.activity.ProfileActivity
import com.cyneno.ardwatalab.ui.activity.SearchActivity
import com.cyneno.ardwatalab.ui.activity.SearchResultActivity
import com.cyneno.ardwatalab.ui.activity.SelectItemsActivity
import com.cyneno.ardwatalab.ui.activity.UserLocationsActivity
import com.cyneno.ardwatalab.ui.activity.ZoomActivity
import com.cyneno.ardwatalab.ui.adapter.CategoryRecycleAdapter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.senab.photoview.PhotoView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

class ProductJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A 4x4 RGB image encoded by ImageIO, so uploads carry real PNG bytes.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * Defaults give phone 0511111111 and city 11; the detail tests expect that phone and the
     * favourites test expects Riyadh. extra pairs are added after the defaults, so a key given
     * again is sent twice. The new id is read from data.data.
     */
    private fun post(owner: Int, name: String, sub: Int = 101, city: Int = 11, images: Int = 0, type: String = "order", vararg extra: Pair<String, String>): Int {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        (listOf("type" to type, "user_id" to "$owner", "sub_category_id" to "$sub", "city_id" to "$city", "name" to name,
            "desc" to "About $name", "phone" to "0511111111", "show_phone" to "true") + extra).forEach { body.addFormDataPart(it.first, it.second) }
        // Each image is its own images[] part, named p0.png, p1.png and so on.
        repeat(images) { body.addFormDataPart("images[]", "p$it.png", png().toRequestBody("image/png".toMediaType())) }
        val request = Request.Builder().url(backend.endpoint() + "add-product").post(body.build()).build()
        OkHttpClient().newCall(request).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data")["data"].asInt
        }
    }

    /**
     * The cast fails for any view that is not a RecyclerView.
     */
    private fun rows(view: View) = (view as RecyclerView).rows(4000)

    private fun texts(view: View, id: Int) = rows(view).map { it.findViewById<TextView>(id).text.toString() }

    private fun <T : Activity> next(type: Class<T>): Intent {
        // Reading removes the intent from the queue and returns it with its extras for the caller
        // to open.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return intent
    }

    private fun details(id: Int): ItemDetailsActivity {
        val activity = Robolectric.buildActivity(ItemDetailsActivity::class.java, Intent(app, ItemDetailsActivity::class.java).putExtra("extra", "$id")).setup().get()
        // The order id shows as "# " followed by the id once the product has loaded.
        waitUntil { activity.findViewById<TextView>(R.id.tvOrderId).text == "# $id" }
        return activity
    }

    @Test
    fun homeFeedByCategoryTabsRefreshesAndOpensAProduct() {
        val owner = signUp("Omar", "0500000011", store = false)
        val bricks = post(owner.id, "Red bricks", sub = 101)
        post(owner.id, "Steel bars", sub = 201, type = "request")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val list = main.findViewById<RecyclerView>(R.id.rv_data)
        // The newest product comes first: Steel bars was posted after Red bricks.
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Steel bars", "Red bricks") }
        // A "request" post shows as txtRequest and an "order" post as txtOffer.
        assertEquals(listOf(R.string.txtRequest, R.string.txtOffer).map { app.getString(it) }, texts(list, R.id.tv_time_type))

        val tabs = main.findViewById<RecyclerView>(R.id.tab_cat)
        waitUntil { tabs.adapter?.itemCount == 4 }
        // Third tab: its category holds sub-category 201, so only Steel bars is listed and two
        // sub-tabs appear.
        rows(tabs)[2].findViewById<View>(R.id.btn_sub_cat).performClick()
        val subTabs = main.findViewById<RecyclerView>(R.id.tab_sub_cats)
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Steel bars") }
        assertEquals(2, rows(subTabs).size)
        rows(subTabs)[1].findViewById<View>(R.id.btn_sub_cat).performClick()
        // The second sub-tab has no products, so the list empties and noData is shown.
        waitUntil { list.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noData).visibility)
        rows(tabs)[1].findViewById<View>(R.id.btn_sub_cat).performClick()
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Red bricks") }
        post(owner.id, "Grey cement", sub = 101)
        // Back from a product, the list reloads under the category shown, not the earlier sub-category.
        controller.pause().resume()
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Grey cement", "Red bricks") }
        rows(tabs)[0].findViewById<View>(R.id.btn_sub_cat).performClick()
        // The first tab lists all three products and shows no sub-tabs.
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Grey cement", "Steel bars", "Red bricks") }
        assertEquals(0, subTabs.adapter?.itemCount)
        // A category the server sends with no sub-categories lists everything, as "All" does.
        val equipment = rows(tabs).first { "Equipment" in textsIn(it) }
        (tabs.adapter as CategoryRecycleAdapter).data.first { it.name == "Equipment" }.subcategories = arrayListOf()
        equipment.findViewById<View>(R.id.btn_sub_cat).performClick()
        // All three products again, the same as the first tab.
        waitUntil { list.adapter?.itemCount == 3 }
        assertEquals(0, subTabs.adapter?.itemCount)
        post(owner.id, "Blue tiles", sub = 202)

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_items)
        // What the layout does when a pull ends: it shows its spinner and calls its listener.
        refresh.isRefreshing = true
        // Reads SwipeRefreshLayout's private mListener field by reflection to call the listener a
        // real pull would trigger; renaming that field would break this.
        val onRefresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
        (onRefresh as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second the spinner is off again.
        assertFalse(refresh.isRefreshing)
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Blue tiles", "Grey cement", "Steel bars", "Red bricks") }

        // Row 3 is Red bricks, the oldest of the four; tapping it opens details with that id.
        rows(list)[3].performClick()
        assertEquals("$bricks", next(ItemDetailsActivity::class.java).getStringExtra("extra"))

        // A pull, then another page before the list and the spinner's second are in: the home view is gone by then.
        post(owner.id, "Paint tins", sub = 201)
        refresh.isRefreshing = true
        onRefresh.onRefresh()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_about, 0)
        // The list still reaches five items after the switch to another page.
        waitUntil { list.adapter?.itemCount == 5 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun productDetailsSliderZoomOwnerCallAndMap() {
        val owner = signUp("Omar", "0500000011", store = false)
        signUp("Sara", "0500000012")
        // Two images and a location, a price range and a unit are posted with the product.
        val id = post(owner.id, "Red bricks", images = 2, extra = arrayOf("lat" to "24.7136", "lng" to "46.6753", "address" to "Olaya", "from" to "10", "to" to "20", "unit_id" to "2"))
        val d = details(id)
        assertEquals("Red bricks", d.findViewById<TextView>(R.id.tv_bid_name).text)
        assertEquals("Omar", d.findViewById<TextView>(R.id.tv_user_name).text)
        // The price bounds are shown as decimals, so 10 begins with "10.0".
        assertTrue(d.findViewById<TextView>(R.id.tvFrom).text.startsWith("10.0"))
        assertTrue(d.findViewById<TextView>(R.id.tvTo).text.startsWith("20.0"))

        val slider = d.findViewById<ViewPager>(R.id.vp_slider)
        assertEquals(2, slider.adapter?.count)
        // Tapping a slide opens ZoomActivity with the same two images; its pages are PhotoView
        // views.
        slider.getChildAt(0).performClick()
        val zoom = Robolectric.buildActivity(ZoomActivity::class.java, next(ZoomActivity::class.java)).setup().get()
        val pages = zoom.findViewById<ViewPager>(R.id.vp_slider)
        assertEquals(2, pages.adapter?.count)
        pages.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pages.currentItem)
        assertTrue(pages.getChildAt(0) is PhotoView)

        d.findViewById<View>(R.id.tv_user_name).performClick()
        // Tapping the owner's name opens their profile with the owner's id.
        assertEquals("${owner.id}", next(ProfileActivity::class.java).getStringExtra("extra"))
        d.findViewById<View>(R.id.btn_call).performClick()
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            // Call dials the phone the product was posted with.
            assertEquals("tel:0511111111", it.dataString)
        }
        d.findViewById<View>(R.id.ivViewOnMap).performClick()
        val place = Robolectric.buildActivity(UserLocationsActivity::class.java, next(UserLocationsActivity::class.java)).setup().get()
        // The map is centred on the posted location and has a single marker there.
        assertEquals(LatLng(24.7136, 46.6753), map(place).cameraPosition.target)
        assertEquals(listOf(LatLng(24.7136, 46.6753)), map(place).markers.map { it.position })

        // A product that doesn't load: its buttons do nothing.
        val missing = Robolectric.buildActivity(ItemDetailsActivity::class.java, Intent(app, ItemDetailsActivity::class.java).putExtra("extra", "999")).setup().get()
        waitUntil { shows(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.someThingWrong)) }
        // Earlier starts are cleared so that only these clicks are counted.
        shadowOf(app).clearNextStartedActivities()
        listOf(R.id.btn_chat, R.id.btn_call, R.id.tv_user_name, R.id.ivViewOnMap, R.id.iv_bid_delete).forEach { missing.findViewById<View>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // None of the five buttons started anything.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun commentNeedsTextThenReachesTheBackendAndTheList() {
        val owner = signUp("Omar", "0500000011", store = false)
        signUp("Sara", "0500000012")
        val id = post(owner.id, "Red bricks")
        val d = details(id)
        val send = d.findViewById<View>(R.id.btn_join_biding)
        // Sending an empty comment shows the "Write a comment" message and sends nothing.
        send.performClick()
        waitUntil { shows(d.window.decorView, "Write a comment") }
        d.findViewById<EditText>(R.id.etComment).setText("Good price")
        send.performClick()
        // The comment is listed right away, before the backend has it.
        assertEquals(listOf("Good price"), texts(d.findViewById(R.id.rv_comments), R.id.tv_comment))
        waitUntil { api("view-product", "product_id" to "$id").getAsJsonObject("data").getAsJsonArray("comments").size() == 1 }
        val again = details(id)
        // Reopened, the comment comes from the backend, credited to Sara, the stored user.
        assertEquals(listOf("Sara: Good price"), rows(again.findViewById(R.id.rv_comments)).map {
            it.findViewById<TextView>(R.id.tv_user_name).text.toString() + ": " + it.findViewById<TextView>(R.id.tv_comment).text
        })
    }

    @Test
    fun favouriteAProductThenUnfavouriteItFromTheList() {
        val owner = signUp("Omar", "0500000011", store = false)
        val me = signUp("Sara", "0500000012")
        val id = post(owner.id, "Red bricks")
        // Sara is the stored user, so the favourite is saved under her id.
        details(id).findViewById<View>(R.id.iv_add_bid_to_fav).performClick()
        val favourites = { api("my-favourites", "user_id" to "${me.id}").getAsJsonArray("data").size() }
        waitUntil { favourites() == 1 }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_fav, 0)
        // idle() lets the switch to the favourites list run before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.rv_data)
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Red bricks") }
        assertEquals(listOf("Omar", "Riyadh"), listOf(R.id.tv_user_name, R.id.tv_item_city).map { texts(list, it).single() })
        rows(list)[0].findViewById<View>(R.id.iv_like).performClick()
        // Unliking removes the row at once; the backend catches up afterwards.
        assertEquals(0, list.adapter?.itemCount)
        waitUntil { favourites() == 0 }
    }

    @Test
    fun shareAProductAsALinkAndOpenItFromTheLink() {
        val owner = signUp("Omar", "0500000011", store = false)
        val id = post(owner.id, "Red bricks")
        details(id).findViewById<View>(R.id.iv_bid_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val shared = shadowOf(app).nextStartedActivity
        // This button shares the product as an ACTION_SEND text, and the link is taken from that
        // text.
        assertEquals(Intent.ACTION_SEND, shared.action)
        val link = Regex("https://\\S+").find(shared.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
        assertTrue(link.startsWith("https://links.app.example?link="))
        val open = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The manifest routes the link to ItemDetailsActivity, which loads the product from it.
        assertEquals(ItemDetailsActivity::class.java.name, app.packageManager.resolveActivity(open, 0)?.activityInfo?.name)
        val opened = Robolectric.buildActivity(ItemDetailsActivity::class.java, open).setup().get()
        waitUntil { opened.findViewById<TextView>(R.id.tvOrderId).text == "# $id" }
        assertEquals("Red bricks", opened.findViewById<TextView>(R.id.tv_bid_name).text.toString())
    }

    @Test
    fun addAProductThroughPickersMapAndImagePicker() {
        val me = signUp("Sara", "0500000012")
        val add = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        add.findViewById<View>(R.id.btn_add_product).performClick()
        // An empty form fails first on the title.
        waitUntil { shows(add.window.decorView, "Enter the ad title") }
        add.findViewById<EditText>(R.id.etBidTitle).setText("Cement bags")
        add.findViewById<EditText>(R.id.et_phone).setText("0522222222")
        pick(add, R.id.btnCategory, "Building materials")
        pick(add, R.id.btnSubCategory, "Steel")
        pick(add, R.id.btnUnit, "Ton")
        pick(add, R.id.btnCountry, "Saudi Arabia")
        pick(add, R.id.btnCity, "Jeddah")
        add.findViewById<EditText>(R.id.etFrom).setText("100")
        add.findViewById<EditText>(R.id.etTo).setText("250")
        add.findViewById<EditText>(R.id.et_desc).setText("Fifty kilo bags")

        add.findViewById<View>(R.id.btn_address).performClick()
        val askMap = shadowOf(add).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MapActivity::class.java, askMap.intent).setup().get()
        // Moving the camera updates the address field, which is read before confirming.
        map(picker).moveCamera(CameraUpdateFactory.newLatLng(LatLng(21.5, 39.2)))
        val address = picker.findViewById<TextView>(R.id.tv_address).text.toString()
        picker.findViewById<View>(R.id.btn_location).performClick()
        // The map picker's result fills the address button with the same text.
        shadowOf(add).receiveResult(askMap.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(address, add.findViewById<TextView>(R.id.btn_address).text)

        val images = add.findViewById<RecyclerView>(R.id.rv_selected_items)
        // The last row is the add control; the list has two rows after one image is picked.
        rows(images).last().findViewById<View>(R.id.imgQueue_add).performClick()
        val askImage = shadowOf(add).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, askImage.intent.action)
        val file = File(app.cacheDir, "bag.png").apply { writeBytes(png()) }
        shadowOf(add).receiveResult(askImage.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(2, images.adapter?.itemCount)

        add.findViewById<View>(R.id.btn_add_product).performClick()
        // Success shows a dialog; pressing OK closes the screen.
        waitUntil { shows(ShadowDialog.getLatestDialog().window!!.decorView, "Your ad has been added") }
        press("OK")
        assertTrue(add.isFinishing)
        val mine = api("my-products", "user_id" to "${me.id}").getAsJsonArray("data")
        val p = api("view-product", "product_id" to mine[0].asJsonObject["id"].asString, "user_id" to "${me.id}").getAsJsonObject("data")
        // Expected values: Steel is sub-category 102, Jeddah is city 12, Ton is unit 1, and the
        // bounds are stored as decimals. The type is "request" although no type was chosen.
        assertEquals(listOf("Cement bags", "request", "102", "12", "1", "100.0", "250.0", "21.5", "39.2", address, "0522222222", "Fifty kilo bags"),
            listOf("name", "type", "sub_category_id", "city_id").map { p[it].asString } + p.getAsJsonObject("unit")["id"].asString +
                listOf("from", "to", "lat", "lng", "address", "phone", "desc").map { p[it].asString })
        assertEquals(1, p.getAsJsonArray("images").size())
    }

    @Test
    fun editMyProductFromMyOrders() {
        val me = signUp("Sara", "0500000012")
        val id = post(me.id, "Red bricks", sub = 103, extra = arrayOf("from" to "5", "to" to "9"))
        // Requests are recorded from here on so lastSent can show what update-product received.
        recordRequests()
        val orders = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rv_data)
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Red bricks") }
        rows(list)[0].findViewById<View>(R.id.btnEdit).performClick()
        val edit = Robolectric.buildActivity(AddItemActivity::class.java, next(AddItemActivity::class.java)).setup().get()
        val title = edit.findViewById<EditText>(R.id.etBidTitle)
        waitUntil { title.text.toString() == "Red bricks" }
        // The loaded upper bound 9 shows as 9.0.
        assertEquals("9.0", edit.findViewById<EditText>(R.id.etTo).text.toString())
        // The title is cleared so that the first save fails.
        title.setText("")
        // A new category and country drop the loaded sub-category and city.
        pick(edit, R.id.btnCategory, "Finishing")
        pick(edit, R.id.btnCountry, "Egypt")
        assertEquals(listOf("", ""), listOf(R.id.btnSubCategory, R.id.btnCity).map { edit.findViewById<TextView>(it).text.toString() })
        edit.findViewById<View>(R.id.btn_add_product).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.let { shows(it.window!!.decorView, "The field name is required") } == true }
        // The cleared sub-category and city were sent as empty values, and the backend refused the
        // empty name.
        assertEquals(listOf("", ""), lastSent("update-product").let { listOf(it["sub_category_id"], it["city_id"]) })
        press("OK")
        title.setText("Yellow bricks")
        edit.findViewById<EditText>(R.id.etTo).setText("12")
        pick(edit, R.id.btnSubCategory, "Tiles")
        pick(edit, R.id.btnCity, "Cairo")
        edit.findViewById<View>(R.id.btn_add_product).performClick()
        waitUntil { edit.isFinishing }
        val p = api("view-product", "product_id" to "$id").getAsJsonObject("data")
        // New name, Tiles 202 and Cairo 21 are saved; the untouched from and type stay as they
        // were.
        assertEquals(listOf("Yellow bricks", "202", "21", "5.0", "12.0", "order"), listOf("name", "sub_category_id", "city_id", "from", "to", "type").map { p[it].asString })
    }

    @Test
    fun listAUsersProductsAndDeleteMineFromTheListAndFromDetails() {
        val other = signUp("Omar", "0500000011", store = false)
        val me = signUp("Sara", "0500000012")
        post(other.id, "Steel bars")
        val first = post(me.id, "Red bricks")
        post(me.id, "Blue tiles")
        // Passing another user's id lists their products without the edit and delete controls.
        val theirs = Robolectric.buildActivity(MyOrdersActivity::class.java, Intent(app, MyOrdersActivity::class.java).putExtra("userId", "${other.id}")).setup().get()
        val theirList = theirs.findViewById<RecyclerView>(R.id.rv_data)
        waitUntil { texts(theirList, R.id.tv_item_name) == listOf("Steel bars") }
        assertEquals(View.GONE, rows(theirList)[0].findViewById<View>(R.id.layoutControl).visibility)

        val orders = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rv_data)
        // Own products are listed newest first.
        waitUntil { texts(list, R.id.tv_item_name) == listOf("Blue tiles", "Red bricks") }
        rows(list)[0].findViewById<View>(R.id.btnDelete).performClick()
        press("OK")
        // Deleting removes the row at once, before the backend confirms.
        assertEquals(listOf("Red bricks"), texts(list, R.id.tv_item_name))
        val mine = { api("my-products", "user_id" to "${me.id}").getAsJsonArray("data").map { it.asJsonObject["id"].asInt } }
        waitUntil { mine() == listOf(first) }

        val d = details(first)
        // Deleting from details asks first; after "Delete" the screen closes and the user has no
        // products left.
        d.findViewById<View>(R.id.iv_add_bid_delete).performClick()
        press("Delete")
        waitUntil { d.isFinishing }
        assertEquals(emptyList<Int>(), mine())
    }

    @Test
    fun searchByEveryFieldThenOpenAResult() {
        val owner = signUp("Omar", "0500000011", store = false)
        // This post matches wanted on every field except its id, so the order id is what leaves
        // one result.
        post(owner.id, "Steel beams", sub = 102, city = 12)
        val wanted = post(owner.id, "Steel beams", sub = 102, city = 12)
        post(owner.id, "Steel beams", sub = 102, city = 11)
        post(owner.id, "Steel beams", sub = 101, city = 12)
        post(owner.id, "Steel bars", sub = 102, city = 12)
        post(owner.id, "Steel beams", sub = 102, city = 12, type = "request")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<View>(R.id.btnCity).performClick()
        // City before country shows a message and starts no picker.
        waitUntil { shows(search.window.decorView, "Choose a country first") }
        search.findViewById<RadioButton>(R.id.btnRequest).isChecked = true
        pick(search, R.id.btnCategory, "Building materials")
        pick(search, R.id.btnSubCategory, "Steel")
        pick(search, R.id.btnCountry, "Saudi Arabia")
        pick(search, R.id.btnCity, "Jeddah")
        search.findViewById<EditText>(R.id.et_contractor_name).setText("beams")
        search.findViewById<EditText>(R.id.et_order_id).setText("$wanted")
        search.findViewById<View>(R.id.btn_search).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val results = Robolectric.buildActivity(SearchResultActivity::class.java, next(SearchResultActivity::class.java)).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.rv_data)
        // One row in the results: the wanted product.
        assertEquals(listOf("Steel beams"), texts(list, R.id.tv_item_name))
        rows(list)[0].performClick()
        assertEquals("$wanted", next(ItemDetailsActivity::class.java).getStringExtra("extra"))
    }

    private fun pick(from: Activity, button: Int, name: String) {
        from.findViewById<View>(button).performClick()
        // Keep the for-result record for the picker, then clear the application's started queue so
        // next() in the tests doesn't see the picker intent.
        val asked = shadowOf(from).nextStartedActivityForResult
        shadowOf(app).clearNextStartedActivities()
        val select = Robolectric.buildActivity(SelectItemsActivity::class.java, asked.intent).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rvItems)
        // Rows arrive asynchronously, so the test waits for the named row before clicking it.
        waitUntil { rows(list).any { it.findViewById<TextView>(R.id.tvItemName).text == name } }
        rows(list).first { it.findViewById<TextView>(R.id.tvItemName).text == name }.performClick()
        // The picker's own result code and intent are delivered to the caller's onActivityResult.
        shadowOf(from).receiveResult(asked.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        // The button shows the chosen name afterwards.
        assertEquals(name, from.findViewById<TextView>(button).text)
    }

    private fun map(activity: AppCompatActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // The !! fails unless the callback ran before getMapAsync returned.
        return map!!
    }

    private fun press(button: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        fun find(v: View): View? = if (v is Button && v.text == button) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Depth-first search for the button with this exact text in the latest dialog; the !!
        // fails if there is none.
        find(root)!!.performClick()
        // idle() runs whatever the button's click queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The whole text must match exactly, unlike a check that finds the text among a view's texts.
     */
    private fun shows(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
        view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) }
}
