/*
 * Shows work images from HomeModel items and reports taps by position. onBindViewHolder passes
 * each model to its holder's bind, which loads the image and sets a click handler. Clicks reach
 * onItemClicked only if one was set through setOnItemClickListener.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.HomeModel
import com.cyneno.ardwatalab.utilites.extensions.load

class ContactorWorksRecycleAdapter(val _context: Context, val _data: ArrayList<HomeModel>) :
    RecyclerView.Adapter<ContactorWorksRecycleAdapter.ViewHolder>() {

    private var selectedPos = 0
    /**
     * Null by default; the safe call in bind makes taps do nothing until a listener is set.
     */
    var onItemClicked: OnItemClick? = null

    interface OnItemClick {
        fun onItemClickListener(view: View, position: Int)
    }

    fun setOnItemClickListener(onItemClicked: OnItemClick) {
        this.onItemClicked = onItemClicked
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the parent's context, not the constructor's _context.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_works_row_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = _data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val modelObject = _data[position]

        holder.bind(modelObject)
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        val iv_work_image = item.findViewById<ImageView>(R.id.iv_work_image)

        internal fun bind(model: HomeModel) {

            iv_work_image.load(model.image, R.drawable.placeholder)
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, so the index matches the row's
                // place at that moment rather than when it was bound.
                onItemClicked?.onItemClickListener(itemView, adapterPosition)
            }
        }
    }




}
