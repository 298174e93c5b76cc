/*
 * Shows one profile image in a zoomable PhotoView. setUp reads the ProfileModel stored under the
 * key extra and loads its image through the load extension, with a placeholder drawable.
 */
package com.cyneno.ardwatalab.ui.activity

import androidx.appcompat.widget.Toolbar
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.userProfile.ProfileModel
import com.cyneno.ardwatalab.utilites.extensions.load
import uk.co.senab.photoview.PhotoView

class ZoomSingleImageActivity : BaseActivity() {
    override fun setUp() {
        // The cast targets a non-null type, so a missing extra makes it throw.
        val data  = intent.getSerializableExtra("extra") as ProfileModel
        val photoView = findViewById<PhotoView>(R.id.photo_view)
        photoView.load(data.image ,R.drawable.placeholder)
    }

    override val layoutId: Int get() = R.layout.activity_zoom_image

    override fun getToolbar(): Toolbar? =null

    override val isFullScreen: Boolean get() = false
    override val hideInputType: Boolean get() = true

    override val enableBack: Boolean get() = true

}
