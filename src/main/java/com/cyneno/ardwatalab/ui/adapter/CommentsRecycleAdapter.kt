/*
 * Shows comments as rows of user picture, name, text, date and star rating, using the inflation
 * and click wiring inherited from BaseAdapter. setItem builds one holder per row from
 * recycle_comment_row_item, and onBindViewHolder casts it back and gives it the CommentModel at
 * that position. bind then copies the fields into views the holder found once, when it was
 * created.
 */
package com.cyneno.ardwatalab.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cyneno.ardwatalab.R
import com.cyneno.ardwatalab.base.BaseAdapter
import com.cyneno.ardwatalab.base.BaseViewHolder
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.utilites.extensions.load

import de.hdodenhof.circleimageview.CircleImageView

class CommentsRecycleAdapter(val data: ArrayList<CommentModel>) :
    BaseAdapter<CommentModel>(data) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MainSectionsViewHolder).bind(data.get(position))
    }

    override fun setItem(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MainSectionsViewHolder(getView(parent, R.layout.recycle_comment_row_item))
    }

    inner class MainSectionsViewHolder(val item: View) : BaseViewHolder<CommentModel>(item) {
        private val civUserImage = itemView.findViewById<CircleImageView>(R.id.civ_user_image)
        private val tvUserName = itemView.findViewById<AppCompatTextView>(R.id.tv_user_name)
        private val tvComment = itemView.findViewById<AppCompatTextView>(R.id.tv_comment)
        private val tvTime = itemView.findViewById<AppCompatTextView>(R.id.tv_time)
        private val rbUser = itemView.findViewById<RatingBar>(R.id.rb_user)
        override fun bind(data: CommentModel) {
            tvUserName.text = data.name
            tvComment.text = data.comment
            tvTime.text = data.date
            // rate is assigned directly as the bar's rating, so it must be a Float; the bar draws
            // it against its own star count.
            rbUser.rating = data.rate
            // Comment authors fall back to the user_image_place_holder mipmap, not the drawable
            // placeholder the other lists pass to load.
            civUserImage.load(data.image, R.mipmap.user_image_place_holder)
            // The tap reports the whole row view together with the comment object itself, not its
            // position.
            item.setOnClickListener {
                onItemClicked?.onItemClickListener(this.item, data)
            }
        }
    }
}
