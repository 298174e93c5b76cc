/*
 * Robolectric tests for chat, notifications, empty lists, profiles, ratings and push handling.
 * They click through real activities against the test backend and check the outcome both on screen
 * and through the api helper. open builds an activity through setup, and next pops the next intent
 * that the application started. The result is then opened explicitly, because Robolectric does not
 * launch started activities on its own. texts flattens a view tree into the strings of its visible
 * TextViews, and most assertions compare those lists. push hands a data map to the messaging
 * service as if it had arrived from Firebase.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.fcm.MyFirebaseMessagingService
import com.cyneno.ardwatalab.ui.activity.ChatActivity
import com.cyneno.ardwatalab.ui.activity.ItemDetailsActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.activity.MessagesActivity
import com.cyneno.ardwatalab.ui.activity.MyRatingActivity
import com.cyneno.ardwatalab.ui.activity.NotificationActivity
import com.cyneno.ardwatalab.ui.activity.ProfileActivity
import com.cyneno.ardwatalab.ui.activity.RateActivity
import com.cyneno.ardwatalab.ui.dialog.UserDialog
import com.cyneno.ardwatalab.utilites.BadgeDrawable
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

class SocialJobsTest : AppTest() {
    /**
     * A getter, so each use reads the application from the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun chatsFromAProductACommenterAndTheListWithAPushedMessage() {
        val omar = signUp("Omar", "0500000002", store = false)
        val sara = signUp("Sara", "0500000001")
        val product = addProduct(omar, "Cement bags")
        // The product owner comments on their own product so that the comments list has exactly
        // one row for the commenter check further down.
        api("post-comment", "user_id" to "${omar.id}", "product_id" to product, "comment" to "Ask me")
        val details = open<ItemDetailsActivity>(Intent(app, ItemDetailsActivity::class.java).putExtra("extra", product))
        waitUntil { details.findViewById<TextView>(R.id.tv_bid_name).text == "Cement bags" }
        details.findViewById<View>(R.id.btn_chat).performClick()
        // The chat button only starts an intent, so the test opens that intent itself.
        val chat = open<ChatActivity>(next())
        // Waits until the chat's data has loaded before typing.
        waitUntil { chat.data.value != null }
        val input = chat.findViewById<EditText>(R.id.messageInput)
        input.setText("Still for sale?")
        chat.findViewById<View>(R.id.messageSendButton).performClick()
        // The room id is assigned by the server, so it is read back from the owner's chat list
        // after the first message.
        waitUntil { api("my-chats", "user_id" to "${omar.id}").getAsJsonArray("data").size() == 1 }
        val room = api("my-chats", "user_id" to "${omar.id}").getAsJsonArray("data")[0].asJsonObject["room"].asString
        assertEquals(listOf("Still for sale?"), messages(omar, room))
        // The input is cleared after a successful send.
        assertEquals("", input.text.toString())

        chat.findViewById<View>(R.id.messageSendButton).performClick()
        // An empty send is refused with a dialog carrying that text, and nothing new is stored in
        // the room.
        waitUntil { "The field msg is required" in texts(dialog().window!!.decorView) }
        assertEquals(listOf("Still for sale?"), messages(omar, room))
        clickInDialog("OK")

        // The reply is stored directly on the server and then announced by pushes.
        api("sent-message", "sender_id" to "${omar.id}", "receiver_id" to "${sara.id}", "room" to room, "msg" to "Yes, 40 left")
        // This push names a different receiver and must not appear in the open chat, while the
        // next one, whose receiver is the other party, must appear.
        push("type" to "new-message", "id" to room, "receiver_id" to "999", "msg" to "Not yours")
        push("type" to "new-message", "id" to room, "receiver_id" to "${omar.id}", "msg" to "Yes, 40 left")
        val shown = chat.findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil { "Yes, 40 left" in texts(shown) }
        assertFalse("Not yours" in texts(shown))
        // The reply appears exactly once in the chat, not duplicated.
        assertEquals(1, texts(shown).count { it == "Yes, 40 left" })

        // The conversations list shows one row for the other party, and tapping it opens the same
        // room with both messages in order.
        val heads = open<MessagesActivity>().findViewById<RecyclerView>(R.id.rv_data)
        waitUntil { heads.childCount == 1 }
        assertTrue("Omar" in texts(heads))
        heads.getChildAt(0).performClick()
        val fromList = open<ChatActivity>(next()).findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil { texts(fromList) == listOf("Still for sale?", "Yes, 40 left") }

        val comments = details.findViewById<RecyclerView>(R.id.rv_comments)
        waitUntil { comments.childCount == 1 }
        // Tapping a comment row opens the commenter's dialog, whose chat button leads to the same
        // room and history.
        comments.getChildAt(0).performClick()
        val commenter = dialog() as UserDialog
        assertEquals("Omar", commenter.findViewById<TextView>(R.id.tv_user_name).text)
        commenter.findViewById<View>(R.id.btn_chat).performClick()
        val fromComment = open<ChatActivity>(next()).findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil { texts(fromComment) == listOf("Still for sale?", "Yes, 40 left") }

        // A chat whose room the server hasn't named yet: the first message goes out with no room,
        // and a pushed reply shows.
        val roomless = open<ChatActivity>(Intent(app, ChatActivity::class.java).putExtra("item", CommentModel(user = CommentModel.User(id = omar.id))))
        roomless.findViewById<EditText>(R.id.messageInput).setText("Any steel?")
        roomless.findViewById<View>(R.id.messageSendButton).performClick()
        // The message sent without a room still lands in the existing room between the two users.
        waitUntil { "Any steel?" in messages(omar, room) }
        push("type" to "new-message", "id" to room, "receiver_id" to "${omar.id}", "msg" to "No steel")
        waitUntil { "No steel" in texts(roomless.findViewById(R.id.rv_chat)) }
    }

    @Test
    fun notificationsListOpenDeleteAndToolbarBadges() {
        val omar = signUp("Omar", "0500000002", store = false)
        val sara = signUp("Sara", "0500000001")
        val product = addProduct(sara, "Steel rods")
        api("post-comment", "user_id" to "${omar.id}", "product_id" to product, "comment" to "Nice rods")
        api("post-rate", "user_id" to "${sara.id}", "rate_id" to "${omar.id}", "rate" to "4", "comment" to "Fair")
        // An empty room is passed for a message that starts a new conversation.
        api("sent-message", "sender_id" to "${omar.id}", "receiver_id" to "${sara.id}", "room" to "", "msg" to "Hello")
        val main = open<MainActivity>()
        // The setup gives the signed-in user two notifications and one unread message, which the
        // toolbar badges show as "2" and "1".
        waitUntil { badge(main, R.id.miNotification, R.id.icBadge) == "2" && badge(main, R.id.miMessages, R.id.icBadgeMessage) == "1" }

        shadowOf(main).clickMenuItem(R.id.miNotification)
        // The menu item starts the notifications screen, which is then opened from that intent.
        val list = open<NotificationActivity>(next())
        val rows = list.findViewById<RecyclerView>(R.id.rv_data)
        waitUntil { rows.childCount == 2 }
        // Opening the list resets the notification badge to "0".
        assertEquals("0", badge(main, R.id.miNotification, R.id.icBadge))
        // A comment notification opens the product details with the product id under "extra".
        rowWith(rows, "commented on Steel rods").performClick()
        next().let {
            assertEquals(ItemDetailsActivity::class.java.name, it.component?.className)
            assertEquals(product, it.getStringExtra("extra"))
        }
        // A rating notification opens the ratings screen.
        rowWith(rows, "rated you").performClick()
        assertEquals(MyRatingActivity::class.java.name, next().component?.className)

        // Deleting asks for confirmation first; after OK a second dialog reports the deletion, and
        // the server keeps only the comment notification.
        rowWith(rows, "rated you").findViewById<View>(R.id.iv_delete).performClick()
        clickInDialog("OK")
        waitUntil { app.getString(R.string.notificationDeleted) in texts(dialog().window!!.decorView) }
        val left = api("user-notification", "user_id" to "${sara.id}").getAsJsonArray("data").map { it.asJsonObject["type"].asString }
        assertEquals(listOf("new-comment"), left)
        clickInDialog("OK")
        // Dismissing the report dialog finishes the notifications screen.
        assertTrue(list.isFinishing)
    }

    @Test
    fun screensWithNothingToListShowTheEmptyNotice() {
        signUp("Sara", "0500000001")
        // Each screen starts with nothing to list, so both the warning frame and the no-data view
        // must become visible.
        for (screen in listOf(open<NotificationActivity>(), open<MessagesActivity>(), open<MyRatingActivity>())) {
            waitUntil { screen.findViewById<View>(R.id.warning_frame).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.noData).visibility)
        }
    }

    @Test
    fun profileOfAUserAndOwnPhotoChange() {
        // The visited user is a contractor and gets one rating of 4, which the profile is expected
        // to show.
        val omar = signUp("Omar", "0500000002", type = "contractor", store = false)
        val ali = signUp("Ali", "0500000003", store = false)
        api("post-rate", "user_id" to "${omar.id}", "rate_id" to "${ali.id}", "rate" to "4", "comment" to "Good")
        val sara = signUp("Sara", "0500000001")
        val other = open<ProfileActivity>(Intent(app, ProfileActivity::class.java).putExtra("extra", "${omar.id}"))
        waitUntil { other.findViewById<TextView>(R.id.tvUserName).text == "Omar" }
        assertEquals("0500000002@example.com", other.findViewById<TextView>(R.id.tvUserEmail).text)
        assertEquals(4f, other.findViewById<RatingBar>(R.id.rating).rating)
        val shown = { a: Activity, id: Int -> a.findViewById<View>(id).visibility == View.VISIBLE }
        // On another user's profile the call and contractor-data buttons are shown, and editing
        // and the camera are hidden; on one's own profile the reverse holds.
        assertTrue(shown(other, R.id.btnCall) && shown(other, R.id.btnContactorData))
        assertFalse(shown(other, R.id.btnEditProfile) || shown(other, R.id.iv_camera))

        val own = open<ProfileActivity>(Intent(app, ProfileActivity::class.java).putExtra("extra", "${sara.id}"))
        waitUntil { own.findViewById<TextView>(R.id.tvUserName).text == "Sara" }
        assertTrue(shown(own, R.id.btnEditProfile) && shown(own, R.id.iv_camera))
        assertFalse(shown(own, R.id.rating) || shown(own, R.id.btnCall))
        own.findViewById<View>(R.id.iv_camera).performClick()
        // The camera button asks for content with ACTION_GET_CONTENT for a result.
        val cancelled = shadowOf(own).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, cancelled.action)
        shadowOf(own).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        // A cancelled pick leaves no loading dialog showing.
        assertFalse(own.loadingDialog.isShowing)

        // Writes the embedded image bytes to a file that the picker result then points at.
        val png = File(app.cacheDir, "me.png").apply { writeBytes(Base64.getDecoder().decode(PNG)) }
        own.findViewById<View>(R.id.iv_camera).performClick()
        shadowOf(own).receiveResult(shadowOf(own).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The upload is done once the stored user has a non-empty image URL.
        waitUntil { Preferences.user?.image?.isNotEmpty() == true }
        val image = api("user-profile", "user_id" to "${sara.id}", "rate_id" to "").getAsJsonObject("data")["image"].asString
        assertEquals(Preferences.user?.image, image)
        // The stored URL matches the server's profile record, and downloading it returns exactly
        // the bytes that were uploaded.
        OkHttpClient().newCall(Request.Builder().url(image).build()).execute().use { assertTrue(png.readBytes().contentEquals(it.body!!.bytes())) }

        // A profile that doesn't load: its buttons do nothing.
        backend.stop()
        val failed = open<ProfileActivity>(Intent(app, ProfileActivity::class.java).putExtra("extra", "${sara.id}"))
        waitUntil { ShadowDialog.getLatestDialog()?.let { app.getString(R.string.someThingWrong) in texts(it.window!!.decorView) } == true }
        // Clears intents started earlier, so the check below only sees what these clicks start.
        shadowOf(app).clearNextStartedActivities()
        listOf(R.id.btnEditProfile, R.id.btnContactorData, R.id.btnCall).forEach { failed.findViewById<View>(it).performClick() }
        // With no profile loaded, none of the three buttons starts anything.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun rateAUserFromTheirProfileOnceTheOathIsTicked() {
        val omar = signUp("Omar", "0500000002", store = false)
        signUp("Sara", "0500000001")
        val profile = open<ProfileActivity>(Intent(app, ProfileActivity::class.java).putExtra("extra", "${omar.id}"))
        waitUntil { profile.findViewById<TextView>(R.id.tvUserName).text == "Omar" }
        // A touch-up inside the rating bar opens the rating screen.
        profile.findViewById<View>(R.id.rating).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val rate = open<RateActivity>(next())
        val oath = rate.findViewById<CheckBox>(R.id.chkb_swear_text)
        // The oath checkbox text names the user being rated.
        assertTrue("Omar" in oath.text)
        rate.findViewById<RatingBar>(R.id.rb_user).rating = 4f
        rate.findViewById<EditText>(R.id.et_opinion).setText("Honest seller")
        rate.findViewById<View>(R.id.btn_rate).performClick()
        // Submitting without ticking the oath shows a snackbar asking for it and posts nothing.
        waitUntil { snackText(rate) == app.getString(R.string.message_should_swear) }

        oath.isChecked = true
        rate.findViewById<View>(R.id.btn_rate).performClick()
        waitUntil { api("my-rates", "user_id" to "${omar.id}").getAsJsonArray("msg").size() == 1 }
        val posted = api("my-rates", "user_id" to "${omar.id}").getAsJsonArray("msg")[0].asJsonObject
        // The server stores the rater's name, the comment and the rating as "4.0".
        assertEquals(listOf("Sara", "Honest seller", "4.0"), listOf("name", "comment", "rate").map { posted[it].asString })
        // MainActivity is started only after the server replies, so the test waits for an intent
        // to be queued before popping it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        next().let {
            assertEquals(MainActivity::class.java.name, it.component?.className)
            // The return to the main screen uses FLAG_ACTIVITY_CLEAR_TOP.
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
    }

    @Test
    fun ratingsOfAUserListEachRater() {
        val sara = signUp("Sara", "0500000001")
        val omar = signUp("Omar", "0500000002", store = false)
        val ali = signUp("Ali", "0500000003", store = false)
        api("post-rate", "user_id" to "${sara.id}", "rate_id" to "${omar.id}", "rate" to "5", "comment" to "Quick")
        api("post-rate", "user_id" to "${sara.id}", "rate_id" to "${ali.id}", "rate" to "3", "comment" to "Late")
        val profile = open<ProfileActivity>(Intent(app, ProfileActivity::class.java).putExtra("extra", "${sara.id}"))
        profile.findViewById<View>(R.id.btnRatings).performClick()
        val rows = open<MyRatingActivity>(next()).findViewById<RecyclerView>(R.id.rv_data)
        waitUntil { rows.childCount == 2 }
        // Each row shows the rated user's name and comment, with the later-posted rating on the
        // first row.
        assertTrue(texts(rows.getChildAt(0)).containsAll(listOf("Ali", "Late")))
        assertEquals(3f, rows.getChildAt(0).findViewById<RatingBar>(R.id.rb_user).rating)
        assertTrue(texts(rows.getChildAt(1)).containsAll(listOf("Omar", "Quick")))
    }

    @Test
    fun pushedMessageIsANotificationOpeningTheScreenOfItsType() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notifications)
        // Pairs each push type with the screen that its notification must end up opening.
        val screens = listOf(
            "new-product" to ItemDetailsActivity::class.java, "favorite" to ItemDetailsActivity::class.java,
            "new-comment" to ItemDetailsActivity::class.java, "new-rate" to MyRatingActivity::class.java,
            "new-message" to ChatActivity::class.java, "promotion" to MainActivity::class.java
        )
        for ((type, screen) in screens) {
            push("type" to type, "id" to "7", "receiver_id" to "2", "msg" to "About $type")
            val shown = manager.getNotification(0)
            // The count stays at 1 across the loop, so each push replaces the previous
            // notification rather than adding one.
            assertEquals(1, manager.size())
            assertEquals("About $type", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            // The notification's channel is named after the application.
            assertEquals(app.getString(R.string.app_name), notifications.getNotificationChannel(shown.channelId)?.name)
            val opens = shadowOf(shown.contentIntent).savedIntents
            // The content intent holds two intents, MainActivity first and then the type's screen,
            // so backing out of that screen returns to the main screen.
            assertEquals(listOf(MainActivity::class.java.name, screen.name), opens.map { it.component?.className })
            val extras = opens.last().extras
            when (screen) {
                // Product-related types pass the push id as "extra", and a chat gets both the room
                // id and the receiver id.
                ItemDetailsActivity::class.java -> assertEquals("7", extras?.getString("extra"))
                ChatActivity::class.java -> assertEquals(listOf("7", "2"), listOf(extras?.getString("id_extra"), extras?.getString("receiver_extra")))
            }
        }
        // A push with only a type still opens the ratings screen, so missing fields don't stop it.
        push("type" to "new-rate")
        assertEquals(MyRatingActivity::class.java.name, shadowOf(manager.getNotification(0).contentIntent).savedIntents.last().component?.className)
    }

    /**
     * Posts the product as a multipart form straight to the backend with OkHttp and returns the
     * new id from data.data. The owner's phone becomes the product phone.
     */
    private fun addProduct(owner: UserModel, name: String): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            listOf("type" to "order", "user_id" to "${owner.id}", "sub_category_id" to "101", "city_id" to "11",
                "name" to name, "desc" to "Good", "phone" to owner.phone).forEach { addFormDataPart(it.first, it.second) }
        }.build()
        OkHttpClient().newCall(Request.Builder().url(backend.endpoint() + "add-product").post(body).build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data")["data"].asString
        }
    }

    /**
     * setup runs the activity up to resumed, and the intent defaults to one that targets T.
     */
    private inline fun <reified T : Activity> open(intent: Intent = Intent(app, T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Pops the next intent that the application started, or null if none is queued.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Lists the view itself followed by all of its descendants in pre-order, which is the order
     * texts returns strings in.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Checks the visibility of each TextView itself but not of its parents; buttons count too,
     * since they are TextViews.
     */
    private fun texts(v: View) = views(v).filter { it is TextView && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }

    private fun rowWith(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { text in it } }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Clicks the first button in the latest dialog whose text equals the label exactly.
     */
    private fun clickInDialog(text: String) =
        views(dialog().window!!.decorView).first { it is Button && it.text == text }.performClick()

    /**
     * Builds a new service instance for each push and delivers a message whose data is just the
     * given pairs.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(*data)).build())

    private fun messages(user: UserModel, room: String) =
        api("get-messages", "user_id" to "${user.id}", "room" to room).getAsJsonArray("data").map { it.asJsonObject["msg"].asString }

    /**
     * Returns null when no snackbar is attached to the window.
     */
    private fun snackText(a: Activity) =
        a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun badge(main: MainActivity, item: Int, layer: Int): String? {
        // The menu icon is a LayerDrawable, and the badge is the layer with the given id.
        val icon = main.findViewById<Toolbar>(R.id.toolbar_app).menu.findItem(item)?.icon as? LayerDrawable
        // Returns null if the icon or that layer is not of the expected type.
        val drawable = icon?.findDrawableByLayerId(layer) as? BadgeDrawable ?: return null
        // Reads the badge's private count field by reflection, where it is stored as a String.
        return BadgeDrawable::class.java.getDeclaredField("count").apply { isAccessible = true }.get(drawable) as String
    }

    private companion object {
        /**
         * Base64 image bytes that the profile test writes to a file and uploads.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
