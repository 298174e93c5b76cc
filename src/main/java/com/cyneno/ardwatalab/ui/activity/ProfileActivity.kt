/*
 * Shows a user's profile, loaded from the server by the id passed in the "extra" intent string,
 * and adapts the screen to whether that id matches the signed-in user in Preferences. setUp reads
 * the id, switches on owner-only controls, starts the first fetch and wires buttons that open
 * other screens; most buttons need userModel, which getProfile fills only when a response carries
 * data. For the owner, the camera icon opens an image picker, and onActivityResult previews the
 * chosen image and hands it to updateProfileImage, which uploads it and replaces the stored user.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.nguyenhoanglam.imagepicker.model.Config
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.profile.Profile
import com.cyneno.ardwatalab.data.networking.baseRequest.Network
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.extensions.load
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromFile
import com.cyneno.ardwatalab.utilites.extensions.requestBodyFromString

import kotlinx.android.synthetic.main.activity_profile.*

import org.jetbrains.anko.startActivity

class ProfileActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_profile

    override fun getToolbar(): Toolbar? = findViewById(R.id.toolbar_app)

    /**
     * Intent id of the viewed profile, compared as a string with Preferences.user?.id.toString();
     * with no signed-in user that side is the text "null".
     */
    private var id: String? = null
    lateinit var userModel: Profile
    override val isFullScreen: Boolean
        get() = false

    /**
     * Refetches only when the owner is viewing their own profile, so coming back from screens such
     * as the edit screen shows current data.
     */
    override fun onResume() {
        super.onResume()
        Preferences.user?.let {
            if (it.id.toString() == id)
                getProfile(it.id.toString())
        }
    }

    override val hideInputType: Boolean
        get() = true
    override val enableBack: Boolean
        get() = true

    override fun setUp() {
        id = intent.getStringExtra("extra")
        if (Preferences.user?.id.toString() == id) {
            btnEditProfile.visibility = View.VISIBLE
            btnRatings.visibility = View.VISIBLE
            iv_camera.visibility = View.VISIBLE
            rating.visibility = View.GONE
            tvYourOpinion.visibility = View.GONE
            tvRateThisUser.visibility = View.GONE
            btnContactorData.visibility = View.GONE
        }
        // First fetch for any viewed profile; without the extra nothing is loaded.
        id?.let { getProfile(it) }
        btnRatings.setOnClickListener {
            val intent = Intent(this, MyRatingActivity::class.java)
            intent.putExtra("user", id)
            startActivity(intent)
        }

        // These read userModel, which is set only after getProfile succeeds with data, so taps
        // before that do nothing.
        btnContactorData.setOnClickListener {
            if (this::userModel.isInitialized) startActivity<ContractorActivity>(
                "user" to userModel
            )
        }

        btnOrders.setOnClickListener {
            val intent = Intent(this, MyOrdersActivity::class.java)
            intent.putExtra("userId", id)
            startActivity(intent)
        }

        btnEditProfile.setOnClickListener {
            if (this::userModel.isInitialized) startActivity<UpdateClientActivity>(
                "userExtra" to userModel
            )
        }

        btnCall.setOnClickListener {
            if (!this::userModel.isInitialized) return@setOnClickListener
            val phone = userModel.phone
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))
        }

        iv_camera.setOnClickListener {
            ImagePicker.with(this)
                .setFolderMode(true)
                .setFolderTitle("Album")
                .setRootDirectoryName(Config.ROOT_DIR_DCIM)
                .setDirectoryName("ardwatalab")
                .setMultipleMode(false)
                .setShowNumberIndicator(false)
                .setMaxSize(5)
                .setLimitMessage(getString(R.string.maxImages))
                .setSelectedImages(ArrayList())
                .setRequestCode(100)
                .start()
        }

        // Touching the rating bar opens the rating screen instead of changing the value
        rating.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP && this::userModel.isInitialized) {
                startActivity<RateActivity>(
                    "extra" to userModel,
                    "rate" to rating.rating
                )
            }
            // Returning true consumes every touch, so the bar never changes by hand; only
            // ACTION_UP with a loaded profile opens RateActivity with the rating shown.
            return@setOnTouchListener true
        }
    }

    /**
     * Path of the last picked image, read by updateProfileImage when building the upload.
     */
    private var selectedUri: String? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 must match setRequestCode(100) in the picker call.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) {
            val images = ImagePicker.getImages(data)
            // Multiple mode is off, so the first image is the chosen one.
            selectedUri = images[0].path
            ivUserImage.load(images[0].path, R.drawable.ic_place_holder)
            updateProfileImage()
        }
    }

    private fun getProfile(id: String) {
        // The second argument is the signed-in user's id when Preferences.isUser, otherwise an
        // empty string.
        Network.request({
            provideApi.getUserProfile(
                id,
                if (Preferences.isUser) Preferences.user?.id.toString() else ""
            )
        }, {
            // With null data the screen and userModel stay unchanged, so the buttons that check
            // isInitialized keep doing nothing.
            it.data?.let {
                userModel = it
                tvUserName.text = it.name
                tvUserEmail.text = it.email
                rating.rating = it.rate.toFloat()
                ivUserImage.load(it.image, R.mipmap.user_image_place_holder)
                // This runs after setUp, so for any type other than "user" the contractor button
                // is shown even where setUp hid it.
                if (it.type != "user")
                    btnContactorData.visibility = View.VISIBLE
                // Call is offered when viewPhone is "on" in any case and the viewer is signed out
                // or someone else; for example "ON" on another user's profile shows it, while the
                // owner's own profile hides it.
                if (it.viewPhone.equals("on", true)
                    && (Preferences.user == null || it.id != Preferences.user?.id)
                )
                    btnCall.visibility = View.VISIBLE
                else
                    btnCall.visibility = View.GONE
            }
        }, {
            hideLoading()
            showErrorDialog(
                {
                    it.dismiss()
                },
                getString(R.string.someThingWrong),
                it.message,
                getString(R.string.dialog_ok)
            )
        })
    }

    private fun updateProfileImage() {
        showLoading()
        // Sends the signed-in id and the picked file as request bodies, the file under "image".
        Network.request({
            provideApi.updateProfile(
                userId = Preferences.user?.id.toString().requestBodyFromString(),
                image = selectedUri?.requestBodyFromFile("image")
            )
        }, {
            it.data?.let {
                ivUserImage.load(it.image, R.drawable.ic_place_holder)
                // Storing the returned profile keeps Preferences.user current, which later
                // onResume and ownership checks read.
                Preferences.user = it
            }
            hideLoading()
        }, {
            hideLoading()
            showErrorDialog(
                {
                    it.dismiss()
                },
                getString(R.string.someThingWrong),
                it.message,
                getString(R.string.dialog_ok)
            )
        })
    }
}
