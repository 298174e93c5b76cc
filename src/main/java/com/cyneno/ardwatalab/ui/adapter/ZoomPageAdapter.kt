package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.utilites.extensions.load
import uk.co.senab.photoview.PhotoView

/**
 * One page per image; each page is a PhotoView, so it can be pinch-zoomed.
 */
class ZoomPageAdapter(var context: Context, var data: ArrayList<ImageModel>) :
    PagerAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(context)
        // A null image loads as an empty address, so the placeholder stays.
        photoView.load(data[position].image ?: "", R.drawable.placeholder)
        container.addView(
            photoView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return photoView
    }

    /**
     * Removes the same view that instantiateItem added and returned.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
