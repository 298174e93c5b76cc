/*
 * Lists ads as rows showing name, time text, user name, city, type and an image. Every tap goes
 * through the one onItemClicked callback with the ad's data. The view passed with it tells a tap
 * on the row apart from a tap on btnEdit or btnDelete. Whether the edit and delete controls and
 * their divider are shown depends on the user stored in Preferences.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.data.prefs.Preferences
import com.cyneno.ardwatalab.utilites.extensions.load

class MyAdsRecycleAdapter(val data: ArrayList<HomeModel>) : BaseAdapter<HomeModel>(data) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as MainSectionsViewHolder).bind(data[position])


    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MainSectionsViewHolder(
            getView(
                parent,
                R.layout.recycle_my_ads_row_item
            )
        )

    /**
     * View references are looked up once per holder, while bind sets every field, listener and
     * visibility again, because the holder is reused for other ads as the list scrolls.
     */
    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<HomeModel>(item) {
        private val tvItemName = item.findViewById<AppCompatTextView>(R.id.tv_item_name)
        private val tvTimeBefore = item.findViewById<AppCompatTextView>(R.id.tv_time_before)
        private val tvUserName = item.findViewById<AppCompatTextView>(R.id.tv_user_name)
        private val tvCity = item.findViewById<AppCompatTextView>(R.id.tv_item_city)
        private val ivItemImage = item.findViewById<AppCompatImageView>(R.id.iv_item_image)
        private val tvAdType = item.findViewById<AppCompatTextView>(R.id.tv_time_type)
        private val btnEdit = item.findViewById<AppCompatImageButton>(R.id.btnEdit)
        private val btnDelete = item.findViewById<AppCompatImageButton>(R.id.btnDelete)
        private val layoutControl = item.findViewById<LinearLayoutCompat>(R.id.layoutControl)
        private val divider = item.findViewById<View>(R.id.divider)


        override fun bind(data: HomeModel) {
            tvItemName.text = data.name
            tvTimeBefore.text = data.created_at
            tvUserName.text = data.user
            tvCity.text = data.city
            tvAdType.text = data.type
            ivItemImage.load(data.image, R.drawable.ic_place_holder)
            // Only the end drawable is set: a user_type of exactly "user" gets the person icon,
            // and any other value gets the contractor icon.
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                if (data.user_type == "user") {
                    R.drawable.ic_person_user
                } else R.drawable.ic_person_coontractor,
                0
            )

            item.setOnClickListener {
                onItemClicked?.onItemClickListener(item, data)
            }

            // Delete and edit pass their own button as the view, which is how the receiver tells
            // these taps from a tap on the whole row.
            btnDelete.setOnClickListener {
                onItemClicked?.onItemClickListener(btnDelete, data)
            }

            btnEdit.setOnClickListener {
                onItemClicked?.onItemClickListener(btnEdit, data)
            }

            // Edit/delete controls are shown only for the logged-in user's own ads
            val user = Preferences.user
            // Ownership is matched by name, not by id. Both branches set visibility, so a reused
            // row never keeps the controls of the ad it showed before.
            if (user?.name==data.user){
                layoutControl.visibility=View.VISIBLE
                divider.visibility=View.VISIBLE
            }else{
                layoutControl.visibility=View.GONE
                divider.visibility=View.GONE

            }
        }
    }
}
