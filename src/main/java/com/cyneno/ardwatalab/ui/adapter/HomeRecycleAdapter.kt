/*
 * Binds HomeModel ads into rows inflated from recycle_home_row_item. onBindViewHolder takes the
 * model at the position and calls the holder's bind. bind copies name, time, user, city and type
 * into text views, loads the image, chooses an icon from user_type and makes the whole row
 * clickable. This row has no like icon, so the row view is the only view sent to onItemClicked.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.utilites.extensions.load

class HomeRecycleAdapter(
    var data: ArrayList<HomeModel>
) : BaseAdapter<HomeModel>(data) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because setItem only builds MainSectionsViewHolder.
        val mainHolder = holder as MainSectionsViewHolder
        val model = data[position]
        mainHolder.bind(model)
    }


    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainSectionsViewHolder(getView(parent, R.layout.recycle_home_row_item))
    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<HomeModel>(item) {

        private val tvItemName = item.findViewById<AppCompatTextView>(R.id.tv_item_name)
        private val tvTimeBefore = item.findViewById<AppCompatTextView>(R.id.tv_time_before)
        private val tvUserName = item.findViewById<AppCompatTextView>(R.id.tv_user_name)
        private val tvCity = item.findViewById<AppCompatTextView>(R.id.tv_item_city)
        private val ivItemImage = item.findViewById<AppCompatImageView>(R.id.iv_item_image)
        private val tvAdType = item.findViewById<AppCompatTextView>(R.id.tv_time_type)

        override fun bind(data: HomeModel) {
            tvItemName.text = data.name
            tvTimeBefore.text = data.created_at
            tvUserName.text = data.user
            tvCity.text = data.city
            tvAdType.text = data.type

            ivItemImage.load(data.image, R.drawable.ic_app_logo_with_out_title)

            // Icon next to the user name depends on whether the poster is a user or a contractor
            val icon: Int = if (data.user_type == "user")
                // The test is an exact, case-sensitive match, so any other user_type, null
                // included, gets the contractor icon.
                R.drawable.ic_person_user
            else
                R.drawable.ic_person_coontractor

            // The icon takes the right-hand slot and the zeros clear the other three. Because it
            // is set on every bind, a recycled row never keeps the previous poster's icon.
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)

            // A null onItemClicked makes the click a no-op.
            item.setOnClickListener {
                onItemClicked?.onItemClickListener(item, data)
            }

        }
    }
}
