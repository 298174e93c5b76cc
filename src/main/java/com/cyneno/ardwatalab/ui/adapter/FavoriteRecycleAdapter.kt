/*
 * Binds favorite HomeModel entries into rows inflated from recycle_fav_row_item. setItem creates a
 * MainSectionsViewHolder, and onBindViewHolder takes the model at the position and hands it to
 * bind, which fills the texts and image and wires two click targets. The row and the like icon
 * both report to the same onItemClicked listener with the same model, so the listener tells them
 * apart by the view it receives.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.utilites.extensions.load

class FavoriteRecycleAdapter(
    val data: ArrayList<HomeModel>
) : BaseAdapter<HomeModel>(data) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because setItem only ever creates MainSectionsViewHolder.
        val mainHolder = holder as MainSectionsViewHolder
        val model = data[position]
        mainHolder.bind(model)
    }


    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainSectionsViewHolder(getView(parent, R.layout.recycle_fav_row_item))
    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<HomeModel>(item) {

        private val tvItemName = item.findViewById<TextView>(R.id.tv_item_name)
        private val tvTimeBefore = item.findViewById<AppCompatTextView>(R.id.tv_time_before)
        private val tvUserName = item.findViewById<TextView>(R.id.tv_user_name)
        private val tvItemCity = item.findViewById<TextView>(R.id.tv_item_city)
        private val ivItemImage = item.findViewById<AppCompatImageView>(R.id.iv_item_image)
        private val ivLike = item.findViewById<AppCompatImageView>(R.id.iv_like)

        override fun bind(data: HomeModel) {
            tvItemName.text = data.name
            tvTimeBefore.text = data.created_at
            tvUserName.text = data.user
            tvItemCity.text = data.city
            ivItemImage.load(data.image, R.drawable.ic_app_logo_with_out_title)

            // Both listeners are set again on every bind, so a recycled row reports its current
            // model rather than the one it showed before. A null onItemClicked makes either click
            // do nothing.
            item.setOnClickListener {
                onItemClicked?.onItemClickListener(item, data)
            }

            ivLike.setOnClickListener {
                onItemClicked?.onItemClickListener(ivLike, data)
            }

        }
    }
}
