/*
 * Shows notification rows with a message, a time and a delete icon, and sends taps to one optional
 * listener. onCreateViewHolder inflates a row and its holder looks up the three views once.
 * onBindViewHolder then fills them from the _data entry at that position and wires both click
 * handlers. Binding and item count read _data directly, so changes to the list show only after the
 * caller notifies the adapter.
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
import com.cyneno.ardwatalab.data.model.NotificationModel

class NotificationRecycleAdapter(
     val _context: Context,
     val _data: ArrayList<NotificationModel>
) :
    RecyclerView.Adapter<NotificationRecycleAdapter.BiddingsViewHolder>() {
    /**
     * Null until setOnClickListener is called; row and delete taps made before then do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    fun setOnClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }



    interface OnItemClickListener {
        fun onItemClickListener(view: View, model: NotificationModel)
        fun onItemDeleteListener(view: View, model: NotificationModel)
    }

    /**
     * Looks up the row's views once per inflated row, so later binds do not search the layout
     * again.
     */
    inner class BiddingsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val tv_notification_content: TextView
        val tv_notification_time: TextView
        val iv_delete: ImageView


        init {
            tv_notification_content =
                itemView.findViewById(R.id.tv_notification_content)

            tv_notification_time =
                itemView.findViewById(R.id.tv_notification_time)

            iv_delete =
                itemView.findViewById(R.id.iv_delete)
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationRecycleAdapter.BiddingsViewHolder {
        val view: View =
            LayoutInflater.from(_context).inflate(
                R.layout.recycle_notification_row_item,
                parent,
                false
            )

        return BiddingsViewHolder(view);
    }

    override fun onBindViewHolder(holder: NotificationRecycleAdapter.BiddingsViewHolder, position: Int) {
        holder.tv_notification_content.setText(_data[position].msg)
        holder.tv_notification_time.setText(_data[position].time)


        // The lambda reads _data[position] at tap time with the position from this bind; a row not
        // rebound after _data changes reports whatever entry now sits at that index.
        holder.itemView.setOnClickListener {
            if(onItemClickListener!=null){
                onItemClickListener!!.onItemClickListener(holder.itemView,_data[position])
            }
        }

        holder.iv_delete.setOnClickListener {
            if(onItemClickListener!=null){
                onItemClickListener!!.onItemDeleteListener(holder.iv_delete,_data[position])
            }
        }

    }

    override fun getItemCount(): Int {
        return _data.size
    }

    /**
     * Ids equal positions, so an item moved within _data takes the id of its new index.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position gets its own view type, so RecyclerView reuses a holder only for the position
     * it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


}
