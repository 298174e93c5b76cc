/*
 * Drives the rating and chat screens under Robolectric against the backend reached through api,
 * and checks both what the user sees and what the server keeps. Each test signs users up through
 * AppTest helpers, opens an activity from a built Intent and polls with waitUntil until a dialog
 * or list shows the expected text.
 */
package com.cyneno.ardwatalab

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.data.model.profile.Profile
import com.cyneno.ardwatalab.fcm.MyFirebaseMessagingService
import com.cyneno.ardwatalab.ui.activity.ChatActivity
import com.cyneno.ardwatalab.ui.activity.RateActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SocialRulesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun rateFormHoldsMyEarlierRatingAndShowsWhyTheServerRefusesNoStars() {
        val omar = signUp("Omar", "0500000002", store = false)
        val sara = signUp("Sara", "0500000001")
        api("post-rate", "user_id" to "${omar.id}", "rate_id" to "${sara.id}", "rate" to "2", "comment" to "Slow")
        // The profile is fetched as the rater sees it, so it carries the 2-star rating and comment
        // just posted, and the form is expected to preload both.
        val seen = api("user-profile", "user_id" to "${omar.id}", "rate_id" to "${sara.id}")["data"]
        val rate = open<RateActivity>(Intent(app, RateActivity::class.java).putExtra("extra", Gson().fromJson(seen, Profile::class.java)))
        val stars = rate.findViewById<RatingBar>(R.id.rb_user)
        assertEquals(2f, stars.rating)
        assertEquals("Slow", rate.findViewById<EditText>(R.id.et_opinion).text.toString())

        // After submitting zero stars with the swear box ticked, the dialog must carry the message
        // about stars, and no other screen may open.
        stars.rating = 0f
        rate.findViewById<CheckBox>(R.id.chkb_swear_text).isChecked = true
        rate.findViewById<View>(R.id.btn_rate).performClick()
        waitUntil { "Choose from 1 to 5 stars" in textsIn(ShadowDialog.getLatestDialog().window!!.decorView) }
        assertNull(shadowOf(app).nextStartedActivity)
        // The earlier rating of 2 must still be stored, so the refused submission changed nothing.
        assertEquals(2.0, api("my-rates", "user_id" to "${omar.id}").getAsJsonArray("msg")[0].asJsonObject["rate"].asDouble, 0.0)
    }

    @Test
    fun messagePushedBeforeTheChatHistoryLoadsShowsOnce() {
        val omar = signUp("Omar", "0500000002", store = false)
        signUp("Sara", "0500000001")
        // With the backend stopped, the chat history request fails and the connection dialog
        // appears, so the pushed message arrives while the list holds no history.
        backend.stop()
        val chat = open<ChatActivity>(Intent(app, ChatActivity::class.java).putExtra("id_extra", "1").putExtra("receiver_extra", "${omar.id}"))
        waitUntil { app.getString(R.string.common_check_connection) in textsIn(ShadowDialog.getLatestDialog().window!!.decorView) }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("x").setData(mapOf("type" to "new-message", "id" to "1", "receiver_id" to "${omar.id}", "msg" to "Are you there?")).build()
        )
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil { "Are you there?" in textsIn(rows) }
        // Exactly one row: the pushed message must not be listed twice.
        assertEquals(listOf("Are you there?"), textsIn(rows))
    }

    private inline fun <reified T : Activity> open(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

}
