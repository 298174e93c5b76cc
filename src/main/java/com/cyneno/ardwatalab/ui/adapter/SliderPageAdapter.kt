/*
 * Feeds a ViewPager with one image page per ImageModel, each loaded by Glide with the app logo as
 * placeholder. instantiateItem builds a page, adds it to the container and returns the view itself
 * as the page key. isViewFromObject matches that key and destroyItem removes it. Page taps go to
 * an optional listener with the page position.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel

class SliderPageAdapter(var context: Context, var data: ArrayList<ImageModel>) :
    PagerAdapter() {

    var onItemClickListner: OnItemClickListner? = null
    fun setOnClickListener(onItemClickListner: OnItemClickListner) {
        this.onItemClickListner = onItemClickListner
    }


    /**
     * Assigned inside instantiateItem, so reading it before the first page is built throws.
     */
    lateinit var layoutInflater: LayoutInflater
    interface OnItemClickListner {
        fun onClick(view: View, position: Int)
    }

    override fun getCount(): Int {
        return data.size;
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent; the addView call below attaches it to the pager.
        val view: View = layoutInflater.inflate(R.layout.recycle_slider_item, null)
        val img = view.findViewById<ImageView>(R.id.iv_slider_img)
        Glide.with(context).load(data[position].image)
            .placeholder(R.mipmap.app_logo_transparent).into(img)



        // Reports the position this page was built for.
        view.setOnClickListener {
            if (onItemClickListner != null) {
                onItemClickListner!!.onClick(view, position)
            }
        }
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)

    }

}
