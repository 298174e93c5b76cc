/*
 * Checks where SplashActivity sends each kind of user. Each test builds the splash screen,
 * advances the paused main looper by ten seconds so that delayed work runs, and then reads the
 * next activity the application was asked to start.
 */
package com.cyneno.ardwatalab

import android.os.Looper
import com.cyneno.ardwatalab.data.model.UserModel
import com.cyneno.ardwatalab.ui.activity.LoginActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.activity.SplashActivity
import com.cyneno.ardwatalab.ui.activity.UpdateClientActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {
    @Test
    fun signedOutStartRoutesToLogin() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }

    @Test
    fun signedInStartRoutesToMain() {
        // The sign-up leaves a session in place, and that session is what the splash screen is
        // expected to route to MainActivity.
        signUp("Sara", "0500000001")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
    }

    @Test
    fun contractorWithoutCompanyStartRoutesToUpdateClient() {
        // A contractor sign-up with no company must land on UpdateClientActivity, and the intent
        // must carry that same user, matched by id, as a UserModel under userExtra.
        val contractor = signUp("Fahd", "0500000002", type = "contractor")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(UpdateClientActivity::class.java.name, next.component?.className)
        assertEquals(contractor.id, (next.getSerializableExtra("userExtra") as UserModel).id)
    }
}
