/*
 * Shows a splash image with an animation for one second, then opens the next screen based on
 * stored login state: the login screen when Preferences.isUser is false, UpdateClientActivity for
 * a contractor whose company is empty, and MainActivity otherwise. setUp posts mRunnable on a
 * Handler after splashDelay. navigateNext starts the chosen screen and then finishes this one.
 * onDestroy removes the pending callback.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.prefs.Preferences
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    private var mDelayHandler: Handler? = null
    /**
     * Delay in milliseconds before navigateNext runs, so 1000 gives a one-second splash.
     */
    private val splashDelay: Long = 1000

    override val layoutId: Int get() = R.layout.activity_splash

    override val isFullScreen: Boolean get() = true

    override fun getToolbar(): Toolbar?=null

    override val hideInputType: Boolean get() = true

    override val enableBack: Boolean get() = false


    override fun setUp() {
        mDelayHandler = Handler()
        mDelayHandler!!.postDelayed(mRunnable, splashDelay)
        val animation = AnimationUtils.loadAnimation(this, R.anim.uptodown)
        val image = findViewById<AppCompatImageView>(R.id.imageView)
        image.animation = animation
    }

    private val mRunnable: Runnable = Runnable {
        navigateNext()
    }

    private fun navigateNext()
    {
        // A callback that fires while the activity is already closing starts no screen.
        if (!isFinishing) {

            if(Preferences.isUser){
                // Only a user whose company is set but empty gets the contractor check
                if(Preferences.user?.company?.isEmpty() == true){

                    if (Preferences.user?.type == "contractor"){
                        // The stored user is passed to the next screen under the key userExtra.
                        startActivity<UpdateClientActivity>("userExtra" to Preferences.user)
                    }else{
                        startActivity<MainActivity>()
                    }
                }else{
                    startActivity<MainActivity>()

                }
            }else{
                startActivity(LoginActivity.getStartIntent(this))
            }
            // Finishing takes the splash off the back stack, so Back from the next screen does not
            // return here.
            finish()
        }

    }

    override fun onDestroy() {
        // The handler is non-null only once setUp has run. Removing the pending runnable keeps
        // navigation from firing after the activity is destroyed.
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }

    companion object {
        fun getStartIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }
    }
}
