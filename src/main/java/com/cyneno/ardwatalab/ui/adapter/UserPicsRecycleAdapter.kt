/*
 * Binds a list of ImageModel to item_user_pics rows through the project's BaseAdapter, which calls
 * setItem to create holders. Each row loads the model's image with a placeholder drawable. Tapping
 * a row passes the row view and its ImageModel to onItemClicked when one is set.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.utilites.extensions.load

class UserPicsRecycleAdapter(var data: ArrayList<ImageModel>) :
    BaseAdapter<ImageModel>(data) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because setItem only ever creates MainSectionsViewHolder.
        val sectionsViewHolder = holder as MainSectionsViewHolder
        sectionsViewHolder.bind(data[position])
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return MainSectionsViewHolder(getView(parent, R.layout.item_user_pics))

    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<ImageModel>(item) {
        private val imgQueue = item.findViewById<AppCompatImageView>(R.id.imgQueue)

        override fun bind(data: ImageModel) {

            // orEmpty turns a null image into an empty string, so load always receives a non-null
            // value.
            imgQueue.load(data.image.orEmpty(),R.drawable.ic_place_holder)

            item.setOnClickListener {
                // When no listener is set, the safe call makes the tap do nothing.
                onItemClicked?.onItemClickListener(item,data)
            }

        }
    }

}
