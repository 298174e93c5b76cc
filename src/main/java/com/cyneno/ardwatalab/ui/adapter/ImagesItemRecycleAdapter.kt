/*
 * Lists ImageModel pictures followed by one trailing add row. getItemViewType marks the position
 * equal to data.size as the footer, and getItemCount adds one slot to the base count for it.
 * setItem then inflates recycle_image_item or recycle_add_item by that type. Image rows report
 * their delete icon and model through onItemClicked, while the add row has no model and reports
 * its position through onPositionItemClicked.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.utilites.extensions.load

class ImagesItemRecycleAdapter(
    val data: ArrayList<ImageModel>
) : BaseAdapter<ImageModel>(data) {

    /**
     * setItem builds the footer for any type other than normalItem.
     */
    private val normalItem = 1
    private val footerItem = 2

    // The position right after the last image is the "add image" footer
    override fun getItemViewType(position: Int): Int {
        // With three images, positions 0 to 2 give normalItem and position 3 gives footerItem.
        return if (position == data.size)
            footerItem
        else normalItem
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == normalItem) {
            NormalViewHolder(getView(parent, R.layout.recycle_image_item))
        } else {
            FooterViewHolder(getView(parent, R.layout.recycle_add_item))
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is NormalViewHolder) {
            // Only normal rows index data, so the footer position, which equals data.size, never
            // reads past the end.
            val model = data[position]
            holder.bind(model)
        } else if (holder is FooterViewHolder) {
            // FooterViewHolder.bind ignores its argument, so Uri.EMPTY only fills the required
            // parameter.
            val uri: Uri = Uri.EMPTY
            holder.bind(uri)
        }

    }

    inner class NormalViewHolder(val item: View) : BaseViewHolder<ImageModel>(item) {

        private val imgQueue = item.findViewById<ImageView>(R.id.imgQueue)
        private val ivDelete = item.findViewById<ImageView>(R.id.iv_delete)

        override fun bind(data: ImageModel) {

            // A null image becomes an empty string so that load always gets a non-null path, with
            // ic_place_holder as its second argument.
            imgQueue.load(data.image ?: "", R.drawable.ic_place_holder)

            ivDelete.setOnClickListener {
                onItemClicked?.onItemClickListener(ivDelete, data)
            }

        }
    }

    inner class FooterViewHolder(val item: View) : BaseViewHolder<Uri>(item) {

        private val imgQueueAdd = item.findViewById<AppCompatImageView>(R.id.imgQueue_add)

        override fun bind(data: Uri) {

            imgQueueAdd.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time.
                onPositionItemClicked?.onPositionItemClickListener(imgQueueAdd, adapterPosition)
            }
        }
    }
}
