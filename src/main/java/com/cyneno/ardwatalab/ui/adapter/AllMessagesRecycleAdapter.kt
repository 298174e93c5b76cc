/*
 * Shows chat heads as rows of name, time and picture, inflating recycle_messages_row_item for each
 * row and passing taps to a listener. The owner must hand that listener to OnItemClickListener
 * before any row can be tapped. onBindViewHolder fills the holder's cached text views, then
 * reports each tap with the row's view and its bound position.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.ChatHeadModel
import com.cyneno.ardwatalab.utilites.extensions.load

class AllMessagesRecycleAdapter(val _context: Context, val _data: ArrayList<ChatHeadModel>) :
    RecyclerView.Adapter<AllMessagesRecycleAdapter.BiddingsViewHolder>() {

    /**
     * Being lateinit, reading it from a tap before OnItemClickListener has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onRecycleItemClickListener: OnRecycleItemClickListener

    interface OnRecycleItemClickListener {
        fun Onclick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiddingsViewHolder {
        val view = LayoutInflater.from(_context).inflate(R.layout.recycle_messages_row_item, parent, false)
        return BiddingsViewHolder(view)
    }

    fun OnItemClickListener(onRecycleItemClickListener: OnRecycleItemClickListener) {
        this.onRecycleItemClickListener = onRecycleItemClickListener
    }


    override fun getItemCount(): Int = _data.size
    override fun onBindViewHolder(holder: BiddingsViewHolder, position: Int) {

        // The lambda captures the position passed to this bind call, so a tap reports that index
        // until the row is bound again.
        holder.itemView.setOnClickListener(View.OnClickListener { view ->

            onRecycleItemClickListener.Onclick(view, position)


        })
        holder.tv_user_name.text = _data[position].name
        holder.tv_time.text = _data[position].time
        // The image view is looked up on every bind rather than held by the holder; load receives
        // the item's image together with R.drawable.placeholder.
        holder.itemView.findViewById<ImageView>(R.id.iv_user_image).load(_data[position].image, R.drawable.placeholder)


    }

    /**
     * The id is the row index, so it follows the position rather than the ChatHeadModel in it.
     */
    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores the type.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    inner class BiddingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tv_user_name: TextView = itemView.findViewById(R.id.tv_user_name)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)

    }
}
