/*
 * Shows a list of images in a swipeable pager with dot indicators. getStartIntent stores the
 * ArrayList of ImageModel under the key extra. setUp reads the list back and passes it to
 * setAdapter, which binds a ZoomPageAdapter to the ViewPager and links the TabLayout to the same
 * pager.
 */
package com.cyneno.ardwatalab.ui.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseActivity
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.ui.adapter.ZoomPageAdapter

class ZoomActivity : BaseActivity() {
    override fun setUp() {
        // The cast targets a non-null type, so a missing extra makes it throw.
        val data:ArrayList<ImageModel> = intent.getSerializableExtra("extra") as ArrayList<ImageModel>
        setAdapter(data)
    }

    fun setAdapter(data:ArrayList<ImageModel>) {
        val viewPager = findViewById<ViewPager>(R.id.vp_slider)
        viewPager?.adapter = ZoomPageAdapter(this, data)
        val tabLayout = findViewById<TabLayout>(R.id.tabDots)
        // Passing true makes the tabs refresh when the adapter changes, so there is always one dot
        // per page.
        tabLayout?.setupWithViewPager(findViewById(R.id.vp_slider), true)
    }

    override val layoutId: Int get() = R.layout.activity_zoom

    override fun getToolbar(): Toolbar?=null

    override val isFullScreen: Boolean get() = false
    override val hideInputType: Boolean get() = true

    override val enableBack: Boolean get() = false

    companion object {
        fun getStartIntent(context: Context, images:ArrayList<ImageModel>): Intent {
            val intent = Intent(context, ZoomActivity::class.java)
            intent.putExtra("extra",images)
            return intent
        }
    }
}
