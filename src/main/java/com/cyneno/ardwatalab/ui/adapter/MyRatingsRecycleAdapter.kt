/*
 * Lists ratings with a user image, name, comment, star rating and time. It uses a plain
 * RecyclerView.Adapter that inflates its own rows from the given context. A listener with view and
 * position callbacks can be stored through OnItemClickListener into a lateinit field. Reading that
 * field before it is set throws UninitializedPropertyAccessException.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.data.model.Ratings
import com.cyneno.ardwatalab.utilites.extensions.load
import de.hdodenhof.circleimageview.CircleImageView

class MyRatingsRecycleAdapter(val _context: Context, val _data: ArrayList<Ratings>) :
        RecyclerView.Adapter<MyRatingsRecycleAdapter.BiddingsViewHolder>() {
    lateinit var onRecycleItemClickListener: OnRecycleItemClickListener
    inner class BiddingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val civUserImage: CircleImageView = itemView.findViewById(R.id.civ_user_image)
        val tvUserName: TextView = itemView.findViewById(R.id.tv_user_name)
        val tvComment: TextView = itemView.findViewById(R.id.tv_comment)
        val rbUser: RatingBar = itemView.findViewById(R.id.rb_user)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiddingsViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the row's layout params are resolved against it.
        val mview = LayoutInflater.from(_context)
                .inflate(R.layout.recycle_rating_row_item, parent, false)
        return BiddingsViewHolder(mview)
    }

    interface OnRecycleItemClickListener {
        fun Onclick(view: View, position: Int)
        fun OnEditItem(view: View, position: Int)
        fun OnDeleteItem(view: View, position: Int)
    }

    fun OnItemClickListener(onRecycleItemClickListener: OnRecycleItemClickListener) {
        this.onRecycleItemClickListener = onRecycleItemClickListener
    }

    override fun getItemCount(): Int {
        return _data.size
    }

    override fun onBindViewHolder(holder: BiddingsViewHolder, position: Int) {

        holder.civUserImage.load(_data[position].image, R.drawable.placeholder)
        holder.tvUserName.text = _data[position].name
        // RatingBar.rating takes a Float, so rate is converted here.
        holder.rbUser.rating = _data[position].rate.toFloat()
        holder.tvComment.text = _data[position].comment
        holder.tvTime.text = _data[position].date
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position;
     * onCreateViewHolder ignores the type and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
